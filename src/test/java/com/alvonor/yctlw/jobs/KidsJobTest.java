package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
import com.alvonor.yctlw.views.SignaturePad.ChildEnWritePad;
import com.zhy.http.okhttp.OkHttpUtils;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;

/**
 * Job 13: the kids' English lesson (book 1097) and the Japanese kana lesson (book 1243) load their letters; writing
 * meets the recognizer's own error; a kana page written at a child's pace is read and scored whole; book 1097's
 * letter game opens from its lesson list.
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
        assertTrue(JobEnv.waitFor(() -> child.findViewById(R.id.view_pager) != null
                && ((ViewPager) child.findViewById(R.id.view_pager)).getAdapter() != null));
        ViewPager videos = child.findViewById(R.id.view_pager);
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
    public void kanaWrittenAtAChildsPaceIsReadWhole() throws Exception {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // as BookDetailsActivity opens a lesson of book 1243 (no addType: its pages may be passed over)
        Intent toKana = new Intent().putExtra("cId", "12431").putExtra("uId", "10001").putExtra("unitName", "清音");
        JapanChildActivity kana = Robolectric.buildActivity(JapanChildActivity.class, toKana).setup().get();
        NewSlidingTabLayout tabs = kana.findViewById(R.id.child_jp_tab_layout);
        assertTrue(JobEnv.waitFor(() -> tabs.getTitleView(4) != null));
        layout(kana.getWindow().getDecorView());
        // tab 涂鸦, its second page: い and イ
        tap(tabs.getTitleView(4));
        assertTrue(JobEnv.waitFor(() -> kana.findViewById(R.id.write_pad_1) != null));
        layout(kana.getWindow().getDecorView());
        tap(kana.findViewById(R.id.next_question_bt));
        View page = shown(kana).getView();
        ChildEnWritePad hira = page.findViewById(R.id.write_pad_1);
        ChildEnWritePad kata = page.findViewById(R.id.write_pad_2);
        // い and イ, each of two strokes written 300 ms apart; on イ a stray stroke is taken back with Fallback
        write(hira, new int[]{30, 25, 28, 50, 32, 70, 38, 72, 42, 65}, new int[]{65, 35, 72, 50, 74, 62});
        write(kata, new int[]{75, 10, 50, 35, 20, 50}, new int[]{20, 60, 80, 60});
        tap(kana.findViewById(R.id.fallback_bt));
        assertEquals("the first stroke, its three points and the stroke's end", 8, kata.getStrokes().size());
        answered();
        write(kata, new int[]{50, 30, 50, 92});
        tap(kana.findViewById(R.id.sure_bt));
        assertTrue("both read right: the page scores 0.5", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=12431&qid=").contains("\"rights\":1,\"score\":0.5")));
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

    /** Writes on the pad as a child does, one stroke per array of x, y in hundredths of the pad's smaller side, 300 ms apart. */
    private static void write(View pad, int[]... strokes) throws InterruptedException {
        for (int[] stroke : strokes) {
            layout(pad.getRootView());
            assertTrue(pad.isShown() && pad.getWidth() > 0 && pad.getHeight() > 0);
            float unit = Math.min(pad.getWidth(), pad.getHeight()) / 100f;
            for (int i = 0; i < stroke.length; i += 2) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, stroke[i] * unit, stroke[i + 1] * unit, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            answered();
        }
    }

    /** Lets the recognizer's answers in, the looper's clock standing still, so none overtakes a later one. */
    private static void answered() throws InterruptedException {
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        for (int i = 0; i < 500 && calls.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays the screen out as a phone of 1080 x 1920 does. */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps a view the user sees: shown and laid out with a size. */
    private static void tap(View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    /** The writing page the user sees. */
    private static Fragment shown(JapanChildActivity screen) {
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f.getUserVisibleHint() && f.getView() != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
