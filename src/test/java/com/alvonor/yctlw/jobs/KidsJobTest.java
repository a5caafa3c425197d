package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import okhttp3.Dispatcher;

/**
 * The kids' English lesson (book 1097) and the Japanese kana lesson (book 1243) load their letters; a letter
 * written at a child's pace is read and scored, a scribble not; a kana page written so is read and scored whole; a
 * katakana is read on its own page, a hiragana there not; book 1097's letter game opens from its lesson list.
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
    public void kidsLessonsShowTheirLetters() throws Exception {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // as HomeFragment.checkJumpActivity opens a lesson of book 1097, then of book 1243
        Intent toChild = new Intent().putExtra("cId", "10971").putExtra("uId", "10001").putExtra("addType", 3);
        ChildEnglishActivity child = Robolectric.buildActivity(ChildEnglishActivity.class, toChild).setup().get();
        assertTrue(JobEnv.waitFor(() -> child.findViewById(R.id.view_pager) != null
                && ((ViewPager) child.findViewById(R.id.view_pager)).getAdapter() != null));
        ViewPager videos = child.findViewById(R.id.view_pager);
        assertEquals(3, videos.getAdapter().getCount());
        // Tab 写大写: the capital A written in three strokes at a child's pace is read, entered and scored.
        JobEnv.tap(((NewSlidingTabLayout) child.findViewById(R.id.child_en_tab_layout)).getTitleView(7));
        assertTrue(JobEnv.waitFor(() -> child.findViewById(R.id.write_pad_1) != null));
        Fragment page = shown(child);
        write(page.getView().findViewById(R.id.write_pad_1),
                new int[]{20, 90, 35, 50, 50, 10}, new int[]{50, 10, 65, 50, 80, 90}, new int[]{28, 60, 72, 60});
        JobEnv.tap(child.findViewById(R.id.sure_bt));
        View mark = page.getView().findViewById(R.id.submit_type_iv_1);
        Drawable.ConstantState right = ContextCompat.getDrawable(child, R.drawable.answer_true).getConstantState();
        assertTrue("the A is read and marked right", JobEnv.waitForTool(() -> mark.isShown()
                && mark.getBackground().getConstantState() == right));
        assertTrue("the server keeps its score", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10971&qid=").contains("\"rights\":1,\"score\":0.5")));
        // The right answer's letter is played and the next page, B, comes; a scribble there is not scored right.
        assertTrue(JobEnv.waitFor(() -> shown(child) != page));
        write(shown(child).getView().findViewById(R.id.write_pad_1), new int[]{10, 10, 90, 30, 10, 50, 90, 70, 10, 90});
        JobEnv.tap(child.findViewById(R.id.sure_bt));
        assertTrue("written wrong", JobEnv.waitForTool(() -> wrong("B")));
        assertTrue(JobEnv.waitFor(() -> Served.get("/api_question/submitted?cid=10971&qid=").contains("\"rights\":0,\"score\":0")));
        // 确定, the second try as wrong, 确定: page C, where a small e (tesseract reads it 'eC') is not taken for the C
        Fragment pageB = shown(child);
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        write(pageB.getView().findViewById(R.id.write_pad_1), new int[]{10, 10, 90, 30, 10, 50, 90, 70, 10, 90});
        JobEnv.tap(child.findViewById(R.id.sure_bt));
        assertTrue(JobEnv.waitForTool(() -> wrong("B")));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        assertTrue(JobEnv.waitFor(() -> shown(child) != pageB));
        write(shown(child).getView().findViewById(R.id.write_pad_1),
                new int[]{17, 48, 78, 47, 78, 33, 70, 23, 51, 20, 34, 23, 22, 38, 23, 58, 26, 72, 42, 83, 68, 83, 79, 69});
        JobEnv.tap(child.findViewById(R.id.sure_bt));
        assertTrue("an e is not a C", JobEnv.waitForTool(() -> wrong("C")));

        Intent toKana = new Intent().putExtra("cId", "12431").putExtra("uId", "10001").putExtra("addType", 3).putExtra("unitName", "清音");
        JapanChildActivity kana = Robolectric.buildActivity(JapanChildActivity.class, toKana).setup().get();
        // the tiles' page is added when the lesson's answer comes
        assertTrue(JobEnv.waitFor(() -> kana.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) kana.findViewById(R.id.recycler_view)).getAdapter() != null));
        RecyclerView tiles = kana.findViewById(R.id.recycler_view);
        assertEquals(30, tiles.getAdapter().getItemCount());
        assertEquals("平假名：あ い \n片假名：ア イ ", ((TextView) kana.findViewById(R.id.show_name_tv)).getText().toString());
    }

    @Test
    public void kidsLessonResumedAtALaterTabGoesBackToTheFirst() {
        // Left at tab 写大写, the lesson opens there again (addType 3 resumes without asking); a tap on tab 视频 then opens it.
        Intent toChild = toLetters();
        ActivityController<ChildEnglishActivity> first = Robolectric.buildActivity(ChildEnglishActivity.class, toChild).setup();
        assertTrue(JobEnv.waitFor(() -> first.get().findViewById(R.id.view_pager) != null));
        JobEnv.tap(((NewSlidingTabLayout) first.get().findViewById(R.id.child_en_tab_layout)).getTitleView(7));
        assertTrue(JobEnv.waitFor(() -> first.get().findViewById(R.id.write_pad_1) != null));
        first.pause().stop().destroy();
        ChildEnglishActivity child = Robolectric.buildActivity(ChildEnglishActivity.class, toChild).setup().get();
        assertTrue(JobEnv.waitFor(() -> child.findViewById(R.id.write_pad_1) != null));
        JobEnv.tap(((NewSlidingTabLayout) child.findViewById(R.id.child_en_tab_layout)).getTitleView(0));
        TextView title = child.findViewById(R.id.child_en_title_tv);
        assertTrue("tab 视频 is shown, not 写大写", JobEnv.waitFor(() -> "视频".equals(title.getText().toString())
                && child.findViewById(R.id.write_pad_1) == null));
    }

    @Test
    public void theKidsVideosOutliveTurningThePhone() {
        Intent toChild = toLetters();
        ActivityController<ChildEnglishActivity> screen = Robolectric.buildActivity(ChildEnglishActivity.class, toChild).setup();
        assertTrue(JobEnv.waitFor(() -> videos(screen.get()) == 3));
        // the phone turned on the videos' tab: the screen is built again, its pages restored by the system
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange().visible();
        assertTrue(JobEnv.waitFor(() -> videos(screen.get()) == 3));
        // turned back on tab 跟读字母, then again on tab 写大写: each turned screen shows the tab's letter page
        JobEnv.tap(((NewSlidingTabLayout) screen.get().findViewById(R.id.child_en_tab_layout)).getTitleView(2));
        assertTrue(JobEnv.waitFor(() -> aPage(screen.get(), R.id.evaluation_letter_tv, v -> "A a".equals(((TextView) v).getText().toString()))));
        RuntimeEnvironment.setQualifiers("+port");
        screen.configurationChange().visible();
        assertTrue(JobEnv.waitFor(() -> aPage(screen.get(), R.id.evaluation_letter_tv, v -> "A a".equals(((TextView) v).getText().toString()))));
        JobEnv.tap(((NewSlidingTabLayout) screen.get().findViewById(R.id.child_en_tab_layout)).getTitleView(7));
        // 写大写 gives the small letter, so its pad's backdrop is hidden
        assertTrue(JobEnv.waitFor(() -> aPage(screen.get(), R.id.write_bg_2, v -> v.getVisibility() == View.INVISIBLE)));
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange().visible();
        assertTrue(JobEnv.waitFor(() -> aPage(screen.get(), R.id.write_bg_2, v -> v.getVisibility() == View.INVISIBLE)));
    }

    /** Whether a page of the screen's tabs has a view of this id for which the check holds. */
    private static boolean aPage(FragmentActivity screen, int id, Predicate<View> check) {
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                View view = f.getView() == null ? null : f.getView().findViewById(id);
                if (view != null && check.test(view)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many videos the lesson's video tab shows, 0 while it shows none. */
    private static int videos(ChildEnglishActivity screen) {
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            View pager = tab.getView() == null ? null : tab.getView().findViewById(R.id.view_pager);
            if (pager instanceof ViewPager && ((ViewPager) pager).getAdapter() != null && ((ViewPager) pager).getAdapter().getCount() > 0) {
                return ((ViewPager) pager).getAdapter().getCount();
            }
        }
        return 0;
    }

    @Test
    public void aLetterPickedWrongTwiceMovesOn() {
        Intent toChild = toLetters();
        ChildEnglishActivity child = Robolectric.buildActivity(ChildEnglishActivity.class, toChild).setup().get();
        NewSlidingTabLayout tabs = child.findViewById(R.id.child_en_tab_layout);
        assertTrue(JobEnv.waitFor(() -> tabs.getTitleView(4) != null));
        // Tab 字母匹配: beside the capital A, a letter other than a is picked, 确定, picked again, 确定: the second
        // wrong pick uses up the page's tries, so the next letter comes once the A is played.
        JobEnv.tap(tabs.getTitleView(4));
        assertTrue(JobEnv.waitFor(() -> shown(child) != null && shown(child).getView().findViewById(R.id.letter_tv) != null));
        Fragment page = shown(child);
        assertEquals("A", ((TextView) page.getView().findViewById(R.id.letter_tv)).getText().toString());
        for (int pick = 0; pick < 2; pick++) {
            assertTrue(JobEnv.settle(child));
            RecyclerView options = page.getView().findViewById(R.id.recycler_view);
            View wrong = null;
            for (int i = 0; wrong == null && i < options.getChildCount(); i++) {
                if (!"a".equals(((TextView) options.getChildAt(i).findViewById(R.id.option_name_tv)).getText().toString())) {
                    wrong = options.getChildAt(i);
                }
            }
            JobEnv.tap(wrong);
            assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        }
        assertTrue("the next letter comes", JobEnv.waitFor(() -> shown(child) != page));
    }

    @Test
    public void aLetterTileMovesWhole() {
        Intent toChild = toLetters();
        ActivityController<ChildEnglishActivity> screen = Robolectric.buildActivity(ChildEnglishActivity.class, toChild).setup();
        ChildEnglishActivity child = screen.get();
        NewSlidingTabLayout tabs = child.findViewById(R.id.child_en_tab_layout);
        assertTrue(JobEnv.waitFor(() -> tabs.getTitleView(9) != null));
        // Tab 单词排序, apple: one tile tapped three times goes to the first, second and third blank in turn, and
        // leaves each blank it goes from empty.
        JobEnv.tap(tabs.getTitleView(9));
        assertTrue(JobEnv.waitFor(() -> shown(child) != null && shown(child).getView().findViewById(R.id.option_recycler_view) != null));
        assertTrue(JobEnv.settle(child));
        View page = shown(child).getView();
        View tile = ((RecyclerView) page.findViewById(R.id.option_recycler_view)).getChildAt(0);
        String letter = ((TextView) tile.findViewById(R.id.option_name_tv)).getText().toString();
        for (int tap = 0; tap < 3; tap++) {
            JobEnv.tap(tile);
            assertTrue(JobEnv.settle(child));
        }
        RecyclerView word = page.findViewById(R.id.word_recycler_view);
        StringBuilder blanks = new StringBuilder();
        for (int i = 0; i < word.getChildCount(); i++) {
            blanks.append('[').append(((TextView) word.getChildAt(i).findViewById(R.id.letter_tv)).getText()).append(']');
        }
        assertEquals("[][][" + letter + "][][]", blanks.toString());
        // the phone turned on tab 单词排序: the turned screen offers the word's tiles again
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange().visible();
        assertTrue(JobEnv.waitFor(() -> screen.get().getSupportFragmentManager().getFragments().stream().anyMatch(tab -> tab
                .getChildFragmentManager().getFragments().stream().anyMatch(f -> f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.option_recycler_view)).getChildCount() > 0))));
    }

    @Test
    public void kanaWrittenAtAChildsPaceIsReadWhole() throws Exception {
        // tab 涂鸦, its second page: い and イ
        JapanChildActivity kana = kanaLesson(4);
        assertTrue(JobEnv.waitFor(() -> kana.findViewById(R.id.write_pad_1) != null));
        JobEnv.tap(kana.findViewById(R.id.next_question_bt));
        View page = shown(kana).getView();
        ChildEnWritePad hira = page.findViewById(R.id.write_pad_1);
        ChildEnWritePad kata = page.findViewById(R.id.write_pad_2);
        // い and イ, each of two strokes written 300 ms apart; on イ a stray stroke is taken back with Fallback
        write(hira, new int[]{30, 25, 28, 50, 32, 70, 38, 72, 42, 65}, new int[]{65, 35, 72, 50, 74, 62});
        write(kata, new int[]{75, 10, 50, 35, 20, 50}, new int[]{20, 60, 80, 60});
        JobEnv.tap(kana.findViewById(R.id.fallback_bt));
        assertEquals("the first stroke, its three points and the stroke's end", 8, kata.getStrokes().size());
        answered();
        write(kata, new int[]{50, 30, 50, 92});
        // the server keeps the class's earlier tests' results too: one more page scored 0.5
        String scored = Pattern.quote("\"rights\":1,\"score\":0.5");
        int before = Served.get("/api_question/submitted?cid=12431&qid=").split(scored, -1).length;
        JobEnv.tap(kana.findViewById(R.id.sure_bt));
        assertTrue("both read right: the page scores 0.5", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=12431&qid=").split(scored, -1).length > before));
    }

    @Test
    public void katakanaIsReadOnItsPage() throws Exception {
        // tab 书写片假名: beside the given あ, ア written in its two strokes is read and marked right
        JapanChildActivity kana = kanaLesson(6);
        assertTrue(JobEnv.waitFor(() -> kana.findViewById(R.id.write_pad_2) != null));
        Fragment page = shown(kana);
        write(page.getView().findViewById(R.id.write_pad_2),
                new int[]{20, 20, 80, 20, 72, 32, 60, 45}, new int[]{50, 34, 50, 60, 42, 78, 28, 90});
        JobEnv.tap(kana.findViewById(R.id.sure_bt));
        View mark = page.getView().findViewById(R.id.submit_type_iv_2);
        Drawable.ConstantState right = ContextCompat.getDrawable(kana, R.drawable.answer_true).getConstantState();
        assertTrue("the ア is read and marked right", JobEnv.waitForTool(() -> mark.isShown()
                && mark.getBackground().getConstantState() == right));
        // on the next page, beside い, an い written for イ is not taken
        assertTrue(JobEnv.waitFor(() -> shown(kana) != page));
        View next = shown(kana).getView();
        write(next.findViewById(R.id.write_pad_2), new int[]{30, 25, 28, 50, 32, 70, 38, 72, 42, 65}, new int[]{65, 35, 72, 50, 74, 62});
        JobEnv.tap(kana.findViewById(R.id.sure_bt));
        View wrong = next.findViewById(R.id.submit_type_iv_2);
        assertTrue("the い is marked wrong", JobEnv.waitForTool(() -> wrong.isShown()
                && wrong.getBackground().getConstantState() != right));
        // the tap's click debounce (ButterKnife's, static) ends before the next test taps
        shadowOf(Looper.getMainLooper()).idle();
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
        if (!units.isGroupExpanded(0)) {
            JobEnv.tap(row(units, 0));
        }
        JobEnv.tap(row(units, 2));

        Intent toGame = shadowOf(app).getNextStartedActivity();
        assertEquals(GameKeepLookActivity.class.getName(), toGame.getComponent().getClassName());
        GameKeepLookActivity game = Robolectric.buildActivity(GameKeepLookActivity.class, toGame).setup().get();
        assertEquals("字母消消看", ((TextView) game.findViewById(R.id.game_title_tv)).getText().toString());
    }

    /** Logged in, the Intent by which HomeFragment opens lesson 10971 of book 1097 (addType 3: it resumes without asking). */
    private static Intent toLetters() {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        return new Intent().putExtra("cId", "10971").putExtra("uId", "10001").putExtra("addType", 3);
    }

    /**
     * Logged in, lesson 12431 as BookDetailsActivity opens a lesson of book 1243 (no addType: its pages may be passed
     * over), on the given tab.
     */
    private static JapanChildActivity kanaLesson(int tab) {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent toKana = new Intent().putExtra("cId", "12431").putExtra("uId", "10001").putExtra("unitName", "清音");
        JapanChildActivity kana = Robolectric.buildActivity(JapanChildActivity.class, toKana).setup().get();
        NewSlidingTabLayout tabs = kana.findViewById(R.id.child_jp_tab_layout);
        assertTrue(JobEnv.waitFor(() -> tabs.getTitleView(tab) != null));
        JobEnv.tap(tabs.getTitleView(tab));
        return kana;
    }

    /** Writes on the pad as a child does, one stroke per array of x, y in hundredths of the pad's smaller side, 300 ms apart. */
    private static void write(View pad, int[]... strokes) throws InterruptedException {
        for (int[] stroke : strokes) {
            assertTrue("a pad shown whole", JobEnv.settle((Activity) pad.getContext()) && whole(pad));
            float unit = Math.min(pad.getWidth(), pad.getHeight()) / 100f;
            for (int i = 0; i < stroke.length; i += 2) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, stroke[i] * unit, stroke[i + 1] * unit, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            answered();
        }
    }

    /** Whether the kids' page says the letter was written wrong. */
    private static boolean wrong(String letter) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ((TextView) ShadowDialog
                .getLatestDialog().findViewById(R.id.message_content)).getText().toString().startsWith("书写出错\n" + letter);
    }

    /** Whether the pad is shown whole in its window. */
    private static boolean whole(View pad) {
        Rect seen = new Rect();
        return pad.isShown() && pad.getGlobalVisibleRect(seen) && seen.width() == pad.getWidth()
                && seen.height() == pad.getHeight() && seen.height() > 0;
    }

    /** Lets the recognizer's answers in, the looper's clock standing still, so none overtakes a later one. */
    private static void answered() throws InterruptedException {
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        for (int i = 0; i < 500 && calls.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at a flat position of the list, as the list shows it. */
    private static View row(ExpandableListView list, int position) {
        JobEnv.waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The writing page the user sees. */
    private static Fragment shown(FragmentActivity screen) {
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
