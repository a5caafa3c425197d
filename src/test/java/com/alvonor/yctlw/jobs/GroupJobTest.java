/*
 * Runs class and group flows through the app's screens under Robolectric, against the server
 * JobEnv starts for the class, switching accounts with JobEnv.login. One account asks to join a
 * class by its number; the teacher accepts, sees the pupil among the members, then removes the
 * pupil through the owner's menu. A group built from a ticked friend is checked to contain that
 * friend. A teacher picks a book, shares one line of a lesson as a test to a class, and a member
 * opens that test and answers; the stored result is read back from the server through Served.
 * friendsTab reaches the FriendFragment's root view and pick confirms the time pickers.
 */
package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.AddTestToGroupActivity;
import com.alvonor.yctlw.activitys.ChoiceBookActivity;
import com.alvonor.yctlw.activitys.GroupExamChoiceActivity;
import com.alvonor.yctlw.activitys.GroupUserActivity;
import com.alvonor.yctlw.activitys.HomeActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.activitys.QuestionGroupsActivity;
import com.alvonor.yctlw.fragments.FriendFragment;
import com.alvonor.yctlw.onlinemall.NewGradeActivity;
import com.alvonor.yctlw.services.PlayMusicService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A pupil asks to join a class by its number, the teacher accepts, the pupil is among its members;
 * the teacher, its owner, removes the pupil again; a group made with 建群 has the ticked friend; a member takes the
 * class's test.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {
    /**
     * The server stays up across all tests of the class, so a request sent under one login can be
     * handled under the next.
     */
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    /**
     * Stops the shared server once after the last test.
     */
    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    /**
     * The steps build on each other: acceptance needs the pending request, and the removal needs
     * the pupil to be a member.
     */
    @Test
    public void joinedByNumberAndAcceptedPupilIsAMember() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        // The tab view is used by two taps: the group sub-tab, then the add button.
        View tab = friendsTab();
        // The group sub-tab is chosen before the add button, and the dialog then takes the class
        // number 501 instead of a phone number.
        JobEnv.tap(tab.findViewById(R.id.my_qun));
        JobEnv.tap(tab.findViewById(R.id.my_friend_add));
        JobEnv.tap(JobEnv.row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.question_pop_menu_list), 0));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.creat_group_dialog_name)).setText("501");
        JobEnv.tap(ask.findViewById(R.id.creat_group_sure));
        assertTrue(JobEnv.waitFor(() -> "已发送请求".equals(ShadowToast.getTextOfLatestToast())));

        // The teacher's account, which must receive the join request.
        JobEnv.login("13800000003");
        View teacher = friendsTab();
        JobEnv.tap(teacher.findViewById(R.id.friend_message));
        // Opens the second message list; this request is expected in group_message_list_view, not
        // in the friend-request list.
        JobEnv.tap(teacher.findViewById(R.id.friend_message_2));
        ListView requests = teacher.findViewById(R.id.group_message_list_view);
        // Exactly one request must arrive, so any other pending request for the teacher makes the
        // wait fail.
        assertTrue("the request arrives", JobEnv.waitFor(() -> requests.getAdapter().getCount() == 1));
        JobEnv.tap(JobEnv.row(requests, 0).findViewById(R.id.message_agree));
        assertTrue(JobEnv.waitFor(() -> "已处理".equals(ShadowToast.getTextOfLatestToast())));

        JobEnv.tap(teacher.findViewById(R.id.my_qun));
        ListView groups = teacher.findViewById(R.id.group_list_view);
        // The teacher is expected to have exactly one group, so row 0 is the class that was
        // joined.
        assertTrue(JobEnv.waitFor(() -> groups.getAdapter().getCount() == 1));
        JobEnv.tap(JobEnv.row(groups, 0));
        // Built from the Intent that the row tap queued, which carries the chosen group to the
        // member screen.
        GroupUserActivity members = Robolectric.buildActivity(GroupUserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = members.findViewById(R.id.group_user_list);
        // Three members are expected, with the pupil's uid 10001 last at index 2.
        assertTrue("Tom is a member", JobEnv.waitFor(() -> list.getAdapter().getCount() == 3
                && "10001".equals(list.getAdapter().getItem(2))));

        // the teacher owns it: the owner's menu, and Tom ticked and removed
        JobEnv.tap(members.findViewById(R.id.base_title_set));
        // The popup opened by the settings button; its rows are counted to check the menu offered
        // to the owner.
        ListView setMenu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.question_pop_menu_list);
        // The owner is expected to see exactly four entries.
        assertEquals("the owner's four entries", 4, setMenu.getAdapter().getCount());
        // The delete button must stay hidden until a member is ticked.
        View delete = members.findViewById(R.id.group_user_delete);
        assertFalse("nothing ticked yet", delete.isShown());
        // back once the menu is up on the screen (its window laid out), as a user sees it before pressing back
        assertTrue(JobEnv.waitFor(() -> setMenu.isShown() && setMenu.getWidth() > 0));
        // A key down then a key up, both sent to the popup's root view, so the menu closes before
        // the member row is tapped.
        setMenu.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        setMenu.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Ticks the pupil's row, index 2, which should show the delete button.
        JobEnv.tap(JobEnv.row(list, 2).findViewById(R.id.grade_list_view_item_check));
        JobEnv.tap(delete);
        // Confirms the dialog that the delete tap opened.
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        // All three must hold together: the toast, the count back to 2, and uid 10001 no longer at
        // index 1, the last index left.
        assertTrue("Tom is removed", JobEnv.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && list.getAdapter().getCount() == 2 && !"10001".equals(list.getAdapter().getItem(1))));
    }

    /**
     * Needs the first account to have at least one friend, because row 0 of its list is ticked.
     */
    @Test
    public void groupMadeWithTickedFriendHasThatFriend() {
        // Tom ticks Lily (选择) among his friends and makes a group with 建群: Lily is among its members
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        View tab = friendsTab();
        ListView friends = tab.findViewById(R.id.friend_list_view);
        // Row 0 is expected to be the friend with uid 10002, who must then be a member of the new
        // group.
        JobEnv.tap(JobEnv.row(friends, 0).findViewById(R.id.grade_list_view_item_check));
        // The group button makes the group from the ticked friends after a name is entered.
        JobEnv.tap(tab.findViewById(R.id.creat_group));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.creat_group_dialog_name)).setText("英语角");
        JobEnv.tap(name.findViewById(R.id.creat_group_sure));
        assertTrue(JobEnv.waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast())));

        JobEnv.tap(tab.findViewById(R.id.my_qun));
        ListView groups = tab.findViewById(R.id.group_list_view);
        // The account may have other groups, so the new one is found by its shown name and not by
        // its row.
        assertTrue(JobEnv.waitFor(() -> groups.getAdapter().getCount() > 0 && JobEnv.shown(groups, "英语角") != null));
        // getPositionForView turns the found child view into an adapter position for JobEnv.row.
        JobEnv.tap(JobEnv.row(groups, groups.getPositionForView(JobEnv.shown(groups, "英语角"))));
        GroupUserActivity members = Robolectric.buildActivity(GroupUserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = members.findViewById(R.id.group_user_list);
        // Two members are expected: the creator, then uid 10002 at index 1.
        assertTrue("Tom and Lily", JobEnv.waitFor(() -> list.getAdapter().getCount() == 2
                && "10002".equals(list.getAdapter().getItem(1))));
    }

    /**
     * One long chain: each screen is built from the Intent the previous tap queued, so every step
     * depends on the one before it.
     */
    @Test
    public void memberTakesATestFromALessonWithoutTextAudio() {
        // 王老师: 更换教材, a grade, 我的 (the screen with 考题生成 under 更多), 确定; 我的 tab, his book, Lesson 4 (10022)
        Application app = RuntimeEnvironment.getApplication();
        // Any media source reports a 12000 ms length, so players get a duration without real
        // audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        JobEnv.login("13800000003");
        NewHomeActivity start = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        JobEnv.putOff();
        // Empties the queue of started Intents, so the next one read comes from the change-book
        // tap.
        shadowOf(app).clearNextStartedActivities();
        JobEnv.tap(start.findViewById(R.id.home_change_book_iv));
        ExpandableListView presses = Robolectric.buildActivity(ChoiceBookActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().findViewById(R.id.classify_expand_list);
        // More than one child is required because the grid of child 1 is tapped next.
        assertTrue(JobEnv.waitFor(() -> presses.getChildCount() > 1));
        JobEnv.tap(((ViewGroup) presses.getChildAt(1).findViewById(R.id.classify_adapter_child_grid)).getChildAt(0));
        NewGradeActivity grade = Robolectric.buildActivity(NewGradeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        JobEnv.tap(grade.findViewById(R.id.new_grade_my));
        // The grade screen's button queues the Intent that this HomeActivity is built from.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        JobEnv.tap(home.findViewById(R.id.data_fragment_more));
        // Row 6 of the more menu, then the confirm button of the dialog it opens.
        JobEnv.tap(JobEnv.row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.question_pop_menu_list), 6));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        JobEnv.tap(JobEnv.shown(home.findViewById(R.id.data_fragment_stl), "我的"));
        ListView books = home.findViewById(R.id.online_now_list);
        ViewPager pages = home.findViewById(R.id.data_fragment_view_pager);
        // Receives the list's window position; x reaching 0 means the pager has brought that page
        // fully into place.
        int[] at = {1, 0};
        // the pager's smooth scroll to 我的 stepped as a phone's frames step it, till its book list is in place
        assertTrue(JobEnv.waitFor(() -> {
            // Each poll calls computeScroll to advance the pager's scroll by one step, as frames
            // on a phone would.
            pages.computeScroll();
            books.getLocationInWindow(at);
            return at[0] == 0 && books.getCount() > 0;
        }));
        JobEnv.tap(JobEnv.row(books, 0));
        // Runs PlayMusicService with uId 10003 through JobEnv.serve, then waits until an Intent
        // has been queued.
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10003"));
        assertTrue(JobEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        ExpandableListView units = Robolectric.buildActivity(NewClassActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().findViewById(R.id.new_class_expand_list);
        // The lesson can only be found once the expandable list has its adapter.
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        JobEnv.tap(JobEnv.lesson(units, "Unit 2 Colours", "Lesson 4 Red and blue"));
        // the chooser lists 10022's lines by their comments: the first one ticked for 辨音; 生成考题, 三年级一班, 确定 on
        // the start and the end time
        GroupExamChoiceActivity choice = Robolectric.buildActivity(GroupExamChoiceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView lines = choice.findViewById(R.id.group_exam_choice_list);
        assertTrue(JobEnv.waitFor(() -> lines.getAdapter() != null));
        // The lesson's first line is expected at row 1, not row 0.
        assertTrue("its first line is listed", JobEnv.shown(JobEnv.row(lines, 1), "请对方看颜色") != null);
        // Ticks that line; only this one line goes into the test.
        JobEnv.tap(JobEnv.row(lines, 1).findViewById(R.id.group_exam_choice_adapter_check));
        // Submitting queues the Intent for AddTestToGroupActivity.
        JobEnv.tap(choice.findViewById(R.id.group_exam_choice_submit));
        AddTestToGroupActivity add = Robolectric.buildActivity(AddTestToGroupActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        ListView classes = add.findViewById(R.id.add_test_to_group_list);
        assertTrue(JobEnv.waitFor(() -> JobEnv.shown(classes, "三年级一班") != null));
        // The class is found by name, and its adapter position comes from the view that shows it.
        JobEnv.tap(JobEnv.row(classes, classes.getPositionForView(JobEnv.shown(classes, "三年级一班"))));
        // Start time first, then end time: each call waits for the latest dialog to carry its own
        // title.
        pick("开始时间");
        pick("结束时间");
        // Sharing is done when the latest dialog's view tree shows the success text.
        assertTrue(JobEnv.waitFor(() -> JobEnv.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享成功") != null));
        // Lily, a member: 我的群, 三年级一班, 考试; the test's first page (辨音 of "Look at the colours.") answered
        JobEnv.login("13800000002");
        // A class member's account, for whom the shared test must be offered.
        View tab = friendsTab();
        JobEnv.tap(tab.findViewById(R.id.my_qun));
        ListView groups = tab.findViewById(R.id.group_list_view);
        // Found by name, as this account may be in more than one group.
        assertTrue(JobEnv.waitFor(() -> groups.getAdapter().getCount() > 0 && JobEnv.shown(groups, "三年级一班") != null));
        JobEnv.tap(JobEnv.row(groups, groups.getPositionForView(JobEnv.shown(groups, "三年级一班"))));
        GroupUserActivity members = Robolectric.buildActivity(GroupUserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View test = members.findViewById(R.id.group_test);
        // The test button is waited for until it is shown before it is tapped.
        assertTrue(JobEnv.waitFor(test::isShown));
        // Empties the queue so the peek below sees only the Intent that the test button starts.
        shadowOf(app).clearNextStartedActivities();
        JobEnv.tap(test);
        // the exam starts once the word list is fetched and the lesson's audio downloaded
        assertTrue(JobEnv.waitForTool(() -> shadowOf(app).peekNextStartedActivity() != null));
        QuestionGroupsActivity exam = Robolectric.buildActivity(QuestionGroupsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The first page must show exactly four options before one is chosen.
        assertTrue(JobEnv.waitFor(() -> exam.findViewById(R.id.sentence_fragment_list) != null
                && ((ListView) exam.findViewById(R.id.sentence_fragment_list)).getCount() == 4));
        ListView options = exam.findViewById(R.id.sentence_fragment_list);
        // the line is heard to its end before an answer (困难模式)
        MediaPlayer line = ReflectionHelpers.getField(exam, "mediaPlayer");
        // Reads the activity's private mediaPlayer field and waits until it stops playing before
        // answering.
        assertTrue(JobEnv.waitFor(() -> !line.isPlaying()));
        // The option is found by a fragment of its shown text and mapped to its position.
        JobEnv.tap(JobEnv.row(options, options.getPositionForView(JobEnv.shown(options, ". colours ["))));
        JobEnv.tap(exam.findViewById(R.id.recommend_sure));
        // The server's submitted record for cid 10022 and qid 0201 must hold a count of one right
        // answer.
        assertTrue("the server keeps the right answer", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10022&qid=0201").contains("\"rights\":1")));
    }

    /** 确定 on the time picker with that title, once it shows. */
    private static void pick(String title) {
        // Waits until the latest dialog shows the given title, so a tap is never sent to the
        // previous picker.
        assertTrue(JobEnv.waitFor(() -> JobEnv.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null));
        // Taps the confirm text inside that same latest dialog.
        JobEnv.tap(JobEnv.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
    }

    /** NewHomeActivity (its start's prompts put off), its second tab. */
    private static View friendsTab() {
        // Always calls putOff, unlike the helper in FriendJobTest, which leaves it to its caller.
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        JobEnv.putOff();
        // The tab strip's first child holds the tab buttons, and index 1 is the friends tab.
        JobEnv.tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_common_tab)).getChildAt(0)).getChildAt(1));
        // The result is ignored; if the tab never loads, no fragment is found below and the helper
        // throws.
        JobEnv.waitFor(() -> home.findViewById(R.id.friend_message_list_view) != null);
        // Returns the first FriendFragment's root view found among the fragments present.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no friends tab");
    }

}
