package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.activitys.GameKeepLookActivity;
import com.alvonor.yctlw.activitys.JapanChildActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.views.NewSlidingTabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 13: the kids' English lesson (book 1097) and the Japanese kana lesson (book 1243) load their letters; writing
 * meets the recognizer's own error; book 1097's letter game opens from its lesson list.
 */
@RunWith(RobolectricTestRunner.class)
public class KidsJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void kidsLessonsShowTheirLetters() {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // as HomeFragment.checkJumpActivity opens a lesson of book 1097, then of book 1243
        Intent toChild = new Intent().putExtra("cId", "10971").putExtra("uId", "10001").putExtra("addType", 3);
        ChildEnglishActivity child = Robolectric.buildActivity(ChildEnglishActivity.class, toChild).setup().get();
        ViewPager videos = child.findViewById(R.id.view_pager);
        assertTrue(JobEnv.waitFor(() -> videos.getAdapter() != null));
        assertEquals(3, videos.getAdapter().getCount());
        // Tab 涂鸦: a stroke goes to the handwriting recognizer, which can't be had here; its own error is shown.
        ((NewSlidingTabLayout) child.findViewById(R.id.child_en_tab_layout)).getTitleView(1).performClick();
        assertTrue(JobEnv.waitFor(() -> child.findViewById(R.id.write_pad_1) != null));
        View pad = child.findViewById(R.id.write_pad_1);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 30, 0));
        assertTrue(JobEnv.waitFor(() -> ShadowToast.showedToast("手写识别不可用")));

        Intent toKana = new Intent().putExtra("cId", "12431").putExtra("uId", "10001").putExtra("addType", 3).putExtra("unitName", "清音");
        JapanChildActivity kana = Robolectric.buildActivity(JapanChildActivity.class, toKana).setup().get();
        RecyclerView tiles = kana.findViewById(R.id.recycler_view);
        assertTrue(JobEnv.waitFor(() -> tiles.getAdapter() != null));
        assertEquals(30, tiles.getAdapter().getItemCount());
        assertEquals("平假名：あ い \n片假名：ア イ ", ((TextView) kana.findViewById(R.id.show_name_tv)).getText().toString());
    }

    @Test
    public void letterGameOpensFromBook1097() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));
        // Book 1097's lesson list: unit 0 holds lesson 10971, then 62409, the letter game.
        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", "1097");
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        shadowOf(app).clearNextStartedActivities();
        units.expandGroup(0);
        units.performItemClick(null, 2, 0);

        Intent toGame = shadowOf(app).getNextStartedActivity();
        assertEquals(GameKeepLookActivity.class.getName(), toGame.getComponent().getClassName());
        GameKeepLookActivity game = Robolectric.buildActivity(GameKeepLookActivity.class, toGame).setup().get();
        assertEquals("字母消消看", ((TextView) game.findViewById(R.id.game_title_tv)).getText().toString());
    }
}
