/*
 * Drives the friend and group screens end to end under Robolectric, against a test server that
 * JobEnv starts once for the class. The main test switches the signed-in account three times. The
 * first account sends a friend request by phone number. The second account accepts it, then finds
 * the first in its friend list and on the leaderboard. The first account then makes a group,
 * invites two candidates and checks the stored membership through Served. The other test only
 * opens the friends tab from the home screen's menu, and friendsTab is how the main test reaches
 * the FriendFragment's root view.
 */
package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.AddGroupUserActivity;
import com.alvonor.yctlw.activitys.FriendDetailsActivity;
import com.alvonor.yctlw.activitys.GroupUserActivity;
import com.alvonor.yctlw.activitys.MyScoreActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.fragments.FriendFragment;
import com.alvonor.yctlw.utils.FriendScoreSortUtil;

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
 * A friend added by phone number on the friends tab, accepted by the other user, then in the friend
 * list and on the leaderboard (his details with his sex); two friends invited to a group at once.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobTest {
    /**
     * The server runs for the whole class, so whatever one account leaves on it (a sent request,
     * an accepted friend) is still there after the next login.
     */
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    /**
     * Stops the server shared by every test of the class once the last one has run.
     */
    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    /**
     * The three stages depend on each other and must stay in this order: accepting needs the
     * pending request, and the invite step expects exactly two candidates, counting the friend
     * gained by that acceptance.
     */
    @Test
    public void friendAddedByPhoneAndAcceptedIsListed() {
        // Kept to read the queue of Intents that taps start, through Robolectric's shadow of the
        // application.
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        // Passing true calls putOff after the home screen is built and before the tab switch.
        View tab = friendsTab(true);
        JobEnv.tap(tab.findViewById(R.id.my_friend_add));
        // Reads the most recently shown popup, so the tap on the add button must already have
        // opened it.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.question_pop_menu_list);
        // Row 0 of the add menu leads to a dialog that here takes a phone number; row 2, used
        // later, leads to one that takes a group name.
        JobEnv.tap(JobEnv.row(items, 0));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.creat_group_dialog_name)).setText("13800000003");
        JobEnv.tap(ask.findViewById(R.id.creat_group_sure));
        // Asserting waitFor's result fails the test if the expected toast never appears.
        assertTrue(JobEnv.waitFor(() -> "已发送请求".equals(ShadowToast.getTextOfLatestToast())));

        // Switches to the account the request was sent to; the request must now be in its message
        // list.
        JobEnv.login("13800000003");
        View teacherTab = friendsTab(true);
        JobEnv.tap(teacherTab.findViewById(R.id.friend_message));
        ListView requests = teacherTab.findViewById(R.id.friend_message_list_view);
        // Exactly one request is expected, so any other pending request for this account makes the
        // wait fail.
        assertTrue("the request arrives", JobEnv.waitFor(() -> requests.getAdapter().getCount() == 1));
        JobEnv.tap(JobEnv.row(requests, 0).findViewById(R.id.message_agree));
        assertTrue(JobEnv.waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast())));

        // Switches to the friend list within the same tab view.
        JobEnv.tap(teacherTab.findViewById(R.id.my_friend));
        ListView friends = teacherTab.findViewById(R.id.friend_list_view);
        assertTrue("Tom is a friend now", JobEnv.waitFor(() -> friends.getAdapter().getCount() == 1));
        // The adapter's items are uid strings, and 10001 is the account that sent the request.
        assertEquals("10001", friends.getAdapter().getItem(0));
        // A null convertView makes the adapter build a fresh row, so its text is read whatever is
        // on screen.
        TextView counts = friends.getAdapter().getView(0, null, friends).findViewById(R.id.grade_list_view_item_price);
        assertTrue(counts.getText().toString(), counts.getText().toString().contains("推广数:0"));

        // the leaderboard of me and my friends (MusicFragment, "my score"): ranks 1 and 2, Tom's face opens his details
        MyScoreActivity board = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        ListView rows = board.findViewById(R.id.my_score_list_view);
        // The adapter count includes header views, so they are subtracted: with one header, a
        // count of 3 leaves the 2 ranked rows.
        assertTrue("the teacher and Tom are ranked", JobEnv.waitFor(() ->
                rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 2));
        for (int i = 0; i < 2; i++) {
            View ranked = JobEnv.row(rows, rows.getHeaderViewsCount() + i);
            // Ranks are shown 1-based in row order: the first row after the headers shows "1", the
            // next "2".
            assertEquals(String.valueOf(i + 1), ((TextView) ranked.findViewById(R.id.my_score_sort_oder)).getText().toString());
            // Only the row whose item has uid 10001 has its face tapped, so the details check runs
            // once whichever rank that account gets.
            if ("10001".equals(((FriendScoreSortUtil) rows.getAdapter().getItem(rows.getHeaderViewsCount() + i)).getUid())) {
                JobEnv.tap(ranked.findViewById(R.id.my_score_sort_face));
                // Takes the Intent the face tap queued; its uId extra must name the tapped friend.
                Intent details = shadowOf(app).getNextStartedActivity();
                assertEquals(FriendDetailsActivity.class.getName(), details.getComponent().getClassName());
                assertEquals("10001", details.getStringExtra("uId"));
                // Built with that Intent, so the details screen gets the uid from its extras.
                TextView info = Robolectric.buildActivity(FriendDetailsActivity.class, details).setup().get()
                        .findViewById(R.id.friend_details_info);
                assertTrue("Tom's sex as kept", JobEnv.waitFor(() -> info.getText().toString().contains(" 男 ")));
            }
        }

        // Tom, now with two friends, makes a group and invites both at once
        JobEnv.login("13800000001");
        // Back as the first account; false means putOff is not called this time.
        View tom = friendsTab(false);
        JobEnv.tap(tom.findViewById(R.id.my_friend_add));
        JobEnv.tap(JobEnv.row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.question_pop_menu_list), 2));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.creat_group_dialog_name)).setText("Tom's friends");
        JobEnv.tap(name.findViewById(R.id.creat_group_sure));
        // The group exists once this toast shows; the group list below must then hold exactly it.
        assertTrue(JobEnv.waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast())));
        JobEnv.tap(tom.findViewById(R.id.my_qun));
        ListView groups = tom.findViewById(R.id.group_list_view);
        assertTrue(JobEnv.waitFor(() -> groups.getAdapter().getCount() == 1));
        JobEnv.tap(JobEnv.row(groups, 0));
        // This Intent is kept because its gId extra is used at the end to ask the server for the
        // group's members.
        Intent toMembers = shadowOf(app).getNextStartedActivity();
        GroupUserActivity members = Robolectric.buildActivity(GroupUserActivity.class, toMembers).setup().get();
        ListView memberList = members.findViewById(R.id.group_user_list);
        // A new group is expected to list only one member before anyone is invited.
        assertTrue(JobEnv.waitFor(() -> memberList.getAdapter().getCount() == 1));
        JobEnv.tap(members.findViewById(R.id.base_title_set));
        // Row 1 of the title bar's menu starts the invite screen.
        JobEnv.tap(JobEnv.row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.question_pop_menu_list), 1));
        AddGroupUserActivity invite = Robolectric.buildActivity(AddGroupUserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView candidates = invite.findViewById(R.id.add_group_user_list_view);
        // Two candidates are expected: the first account's two friends.
        assertTrue(JobEnv.waitFor(() -> candidates.getAdapter().getCount() == 2));
        JobEnv.tap(JobEnv.row(candidates, 0));
        JobEnv.tap(JobEnv.row(candidates, 1));
        // Both rows are tapped before submitting, so one request must invite both.
        JobEnv.tap(invite.findViewById(R.id.add_group_user_bt));
        assertTrue(JobEnv.waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server's member list for that gId must hold both invited uids, which checks the
        // invite itself and not only the toast.
        String listed = Served.get("/api_group/user?gid=" + toMembers.getStringExtra("gId"));
        assertTrue(listed, listed.contains("\"uid\":\"10002\"") && listed.contains("\"uid\":\"10003\""));
    }

    /** 好友列表 in the home tab's menu opens the friends tab. */
    @Test
    public void homeMenuFriendListOpensFriendsTab() {
        JobEnv.login("13800000001");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // Called before the menu is tapped, as in friendsTab.
        JobEnv.putOff();
        JobEnv.tap(home.findViewById(R.id.home_more_bt));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Row 2 of the home menu is the friend-list entry.
        JobEnv.tap(JobEnv.row(menu.getContentView().findViewById(R.id.question_pop_menu_list), 2));
        // isShown with a width above 0 requires the tab to be laid out and visible, not just
        // inflated.
        assertTrue("the friends tab is shown", JobEnv.waitFor(() -> {
            View friends = home.findViewById(R.id.my_friend);
            return friends != null && friends.isShown() && friends.getWidth() > 0;
        }));
    }

    /** NewHomeActivity (its start's prompts put off where it asks), its second tab. */
    private static View friendsTab(boolean asks) {
        // Builds a fresh home screen each call; the boolean decides whether putOff runs before the
        // tab is switched.
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        if (asks) {
            JobEnv.putOff();
        }
        // The first child of the tab strip holds the tab buttons, and index 1 is the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_common_tab)).getChildAt(0);
        JobEnv.tap(tabs.getChildAt(1));
        // The wait's result is ignored here; if the tab never loads, the search below finds no
        // fragment and throws.
        JobEnv.waitFor(() -> home.findViewById(R.id.friend_message_list_view) != null);
        // Finds the FriendFragment by type among the fragments present and returns its root view,
        // which holds both the friend and the group sub-tabs.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendFragment) {
                return f.getView();
            }
        }
        // Fails the calling test when no FriendFragment is present.
        throw new AssertionError("no friends tab");
    }

}
