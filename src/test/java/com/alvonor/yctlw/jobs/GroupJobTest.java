package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.GroupUserActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.activitys.QuestionGroupsActivity;
import com.alvonor.yctlw.fragments.FriendFragment;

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
 * Job 16: a pupil asks to join a class by its number, the teacher accepts, the pupil is among its members;
 * the teacher, its owner, removes the pupil again; a group made with 建群 has the ticked friend; a member takes the
 * class's test.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void joinedByNumberAndAcceptedPupilIsAMember() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        View tab = friendsTab();
        JobEnv.tap(tab.findViewById(R.id.my_qun));
        JobEnv.tap(tab.findViewById(R.id.my_friend_add));
        JobEnv.tap(JobEnv.row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.question_pop_menu_list), 0));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.creat_group_dialog_name)).setText("501");
        JobEnv.tap(ask.findViewById(R.id.creat_group_sure));
        assertTrue(JobEnv.waitFor(() -> "已发送请求".equals(ShadowToast.getTextOfLatestToast())));

        JobEnv.login("13800000003");
        JobEnv.waitFor(() -> "10003".equals(MusicApplication.the().getUserInfo().getUid()));
        View teacher = friendsTab();
        JobEnv.tap(teacher.findViewById(R.id.friend_message));
        JobEnv.tap(teacher.findViewById(R.id.friend_message_2));
        ListView requests = teacher.findViewById(R.id.group_message_list_view);
        assertTrue("the request arrives", JobEnv.waitFor(() -> requests.getAdapter().getCount() == 1));
        JobEnv.tap(JobEnv.row(requests, 0).findViewById(R.id.message_agree));
        assertTrue(JobEnv.waitFor(() -> "已处理".equals(ShadowToast.getTextOfLatestToast())));

        JobEnv.tap(teacher.findViewById(R.id.my_qun));
        ListView groups = teacher.findViewById(R.id.group_list_view);
        assertTrue(JobEnv.waitFor(() -> groups.getAdapter().getCount() == 1));
        JobEnv.tap(JobEnv.row(groups, 0));
        GroupUserActivity members = Robolectric.buildActivity(GroupUserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = members.findViewById(R.id.group_user_list);
        assertTrue("Tom is a member", JobEnv.waitFor(() -> list.getAdapter().getCount() == 3
                && "10001".equals(list.getAdapter().getItem(2))));

        // the teacher owns it: the owner's menu, and Tom ticked and removed
        JobEnv.tap(members.findViewById(R.id.base_title_set));
        ListView setMenu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.question_pop_menu_list);
        assertEquals("the owner's four entries", 4, setMenu.getAdapter().getCount());
        View delete = members.findViewById(R.id.group_user_delete);
        assertFalse("nothing ticked yet", delete.isShown());
        setMenu.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        setMenu.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        JobEnv.tap(JobEnv.row(list, 2).findViewById(R.id.grade_list_view_item_check));
        JobEnv.tap(delete);
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        assertTrue("Tom is removed", JobEnv.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && list.getAdapter().getCount() == 2 && !"10001".equals(list.getAdapter().getItem(1))));
    }

    @Test
    public void groupMadeWithTickedFriendHasThatFriend() {
        // Tom ticks Lily (选择) among his friends and makes a group with 建群: Lily is among its members
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        View tab = friendsTab();
        JobEnv.tap(tab.findViewById(R.id.my_friend));
        ListView friends = tab.findViewById(R.id.friend_list_view);
        JobEnv.tap(JobEnv.row(friends, 0).findViewById(R.id.grade_list_view_item_check));
        JobEnv.tap(tab.findViewById(R.id.creat_group));
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.creat_group_dialog_name)).setText("英语角");
        JobEnv.tap(name.findViewById(R.id.creat_group_sure));
        assertTrue(JobEnv.waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast())));

        JobEnv.tap(tab.findViewById(R.id.my_qun));
        ListView groups = tab.findViewById(R.id.group_list_view);
        assertTrue(JobEnv.waitFor(() -> groups.getAdapter().getCount() > 0 && JobEnv.shown(groups, "英语角") != null));
        JobEnv.tap(JobEnv.row(groups, groups.getPositionForView(JobEnv.shown(groups, "英语角"))));
        GroupUserActivity members = Robolectric.buildActivity(GroupUserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = members.findViewById(R.id.group_user_list);
        assertTrue("Tom and Lily", JobEnv.waitFor(() -> list.getAdapter().getCount() == 2
                && "10002".equals(list.getAdapter().getItem(1))));
    }

    @Test
    public void memberTakesATestFromALessonWithoutTextAudio() {
        // 王老师 shares with 三年级一班 a test from 10022 (辨音 of its first line, the id AddTestToGroupActivity sends)
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        JobEnv.login("13800000003");
        Served.get("/api_question/share?gid=501&qid=1002202011001&start=2024-01-01%2000:00&end=2099-01-01%2000:00");
        // Lily, a member: 我的群, 三年级一班, 考试; the test's first page (辨音 of "Look at the colours.") answered
        JobEnv.login("13800000002");
        View tab = friendsTab();
        JobEnv.tap(tab.findViewById(R.id.my_qun));
        ListView groups = tab.findViewById(R.id.group_list_view);
        assertTrue(JobEnv.waitFor(() -> groups.getAdapter().getCount() > 0 && JobEnv.shown(groups, "三年级一班") != null));
        JobEnv.tap(JobEnv.row(groups, groups.getPositionForView(JobEnv.shown(groups, "三年级一班"))));
        GroupUserActivity members = Robolectric.buildActivity(GroupUserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View test = members.findViewById(R.id.group_test);
        assertTrue(JobEnv.waitFor(test::isShown));
        shadowOf(app).clearNextStartedActivities();
        JobEnv.tap(test);
        assertTrue(JobEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        QuestionGroupsActivity exam = Robolectric.buildActivity(QuestionGroupsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(JobEnv.waitFor(() -> exam.findViewById(R.id.sentence_fragment_list) != null
                && ((ListView) exam.findViewById(R.id.sentence_fragment_list)).getCount() == 4));
        ListView options = exam.findViewById(R.id.sentence_fragment_list);
        // the line is heard to its end before an answer (困难模式)
        MediaPlayer line = ReflectionHelpers.getField(exam, "mediaPlayer");
        assertTrue(JobEnv.waitFor(() -> !line.isPlaying()));
        JobEnv.tap(JobEnv.row(options, options.getPositionForView(JobEnv.shown(options, ". colours ["))));
        JobEnv.tap(exam.findViewById(R.id.recommend_sure));
        assertTrue("the server keeps the right answer", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10022&qid=0201").contains("\"rights\":1")));
    }

    /** NewHomeActivity, its second tab. */
    private static View friendsTab() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        JobEnv.tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_common_tab)).getChildAt(0)).getChildAt(1));
        JobEnv.waitFor(() -> home.findViewById(R.id.friend_message_list_view) != null);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no friends tab");
    }

}
