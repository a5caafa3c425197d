package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.QuestionGroupsActivity;
import com.alvonor.yctlw.fragments.QuestionFillFragment;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.QuestionFinishDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** A lesson's listening test in the question groups: answered, scored, stored by the server. */
@RunWith(RobolectricTestRunner.class)
public class QuestionGroupJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void listeningAnswersAreScoredAndStored() throws Exception {
        JobEnv.server.setVip("10001", true);
        JobEnv.login("13800000001");
        JobEnv.downloaded("1001", "10011", "Lesson 1 Hello, I'm Tom");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        // Lesson 1's 答题练习 from the course list, its words chosen; its listening fill (听声填空), then its
        // listening choice (题), each opened by its tab
        QuestionGroupsActivity screen = Robolectric.buildActivity(QuestionGroupsActivity.class,
                JobEnv.wordDrills("100", "Unit 1 Hello!", "Lesson 1 Hello, I'm Tom", R.id.new_class_list_recommend)).setup().get();
        // the first tab's page (辨音) shown with its options, as a user sees the screen open
        assertTrue(JobEnv.waitFor(() -> screen.findViewById(R.id.sentence_fragment_list) != null
                && ((ListView) screen.findViewById(R.id.sentence_fragment_list)).getCount() > 0));
        JobEnv.tap(tab(screen, "听声填空"));
        JobEnv.settle(screen);

        assertTrue("the fill page holds the lesson's two listening blanks", JobEnv.waitFor(() -> {
            Fragment f = fill(screen);
            return f != null && f.getView() != null && pages(f.getView()) == 2;
        }));
        // the digits over the keyboard, each a key a finger can hit: as wide and tall as a letter key, all ten in the window
        ViewGroup digits = ((View) JobEnv.keys(screen).getParent()).findViewById(R.id.horizontal_list_view);
        Keyboard.Key q = JobEnv.keys(screen).getKeyboard().getKeys().get(0);
        for (int i = 0; i < 10; i++) {
            View digit = digits.getChildAt(i);
            Rect seen = new Rect();
            assertTrue("digit " + i + ": " + digit.getWidth() + "x" + digit.getHeight(), digit.getWidth() >= q.width
                    && digit.getHeight() >= q.height && digit.getGlobalVisibleRect(seen) && seen.width() == digit.getWidth());
        }
        // the key that turns the digits into symbols names them while the digits show
        assertTrue(JobEnv.keys(screen).getKeyboard().getKeys().stream().anyMatch(k -> k.codes[0] == -2 && "标点".contentEquals(k.label)));
        // "Hello, I'm ___." typed right; "Hi, my ___ is Lily." typed wrong twice (the second try is final)
        View fill = fill(screen).getView();
        JobEnv.type(screen, "Tom");
        JobEnv.tap(fill.findViewById(R.id.submit_bt));
        // swiped to the second blank
        pager(fill).setCurrentItem(1, false);
        JobEnv.waitFor(() -> true);
        // "100" typed by this page's strip, at a quick typist's pace: 200 ms from one touch to the next
        digits = ((View) JobEnv.keys(screen).getParent()).findViewById(R.id.horizontal_list_view);
        for (int d : new int[]{1, 0, 0}) {
            JobEnv.touch(screen, digits.getChildAt(d), null);
        }
        TextView box = (TextView) screen.getWindow().getDecorView().findFocus();
        assertTrue("typed: " + box.getText(), box.getText().toString().equals("100"));
        JobEnv.tap(fill.findViewById(R.id.submit_bt));
        // its message, answered 确定, clears the wrong blank; typed wrong again, the final try's message answered too
        JobEnv.answer("还有错误空,还剩余1机会");
        JobEnv.type(screen, "game");
        JobEnv.tap(fill.findViewById(R.id.submit_bt));
        JobEnv.answer("答题错误");
        assertTrue("the server keeps the fill page's scores: 1.0 per right blank", JobEnv.waitFor(() -> {
            String kept = Served.get("/api_question/submitted?cid=10011&qid=0302");
            return kept.matches("(?s).*\"qid\":\"\\d+001\",[^}]*\"score\":1\\.0.*")
                    && kept.matches("(?s).*\"qid\":\"\\d+002\",[^}]*\"score\":0\\.0.*");
        }));
        // the page done, the screen's finished dialog (which only its buttons close) is answered 确定
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof QuestionFinishDialog && ShadowDialog.getLatestDialog().isShowing()
                && JobEnv.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已全部完成,但错误太多,需要重做错题") != null));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_cancel_bt2));

        JobEnv.tap(tab(screen, "题"));
        JobEnv.settle(screen);
        assertTrue("questions loaded", JobEnv.waitFor(() -> {
            ListView list = screen.findViewById(R.id.recommend_question_child_fragment_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 3;
        }));
        ListView options = screen.findViewById(R.id.recommend_question_child_fragment_list);
        // "What does Tom say first?" - A: "Hello, I'm Tom."
        JobEnv.tap(options.getChildAt(0));
        JobEnv.tap(screen.findViewById(R.id.recommend_sure));
        assertTrue("the server keeps 2.0 for the right choice", JobEnv.waitFor(() -> Served.get(
                "/api_question/submitted?cid=10011&qid=0301").matches("(?s).*\"qid\":\"\\d+001\",[^}]*\"score\":2\\.0.*")));
        // the right option, tapped once answered, plays its line from the answer time [00:00.50]
        MediaPlayer player = player(screen);
        JobEnv.tap(options.getChildAt(0));
        JobEnv.waitFor(() -> true);
        assertTrue("plays from 0.5 s: " + player.getCurrentPosition(),
                player.getCurrentPosition() >= 500 && player.getCurrentPosition() < 3000);
        // "What is the girl's name?" (B: Lily) answered A
        ViewPager choices = screen.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        // swiped to the next question
        choices.setCurrentItem(1, false);
        JobEnv.waitFor(() -> true);
        ListView shown = null;
        for (int i = 0; i < choices.getChildCount(); i++) {
            ListView list = choices.getChildAt(i).findViewById(R.id.recommend_question_child_fragment_list);
            shown = choices.getChildAt(i).getLeft() == choices.getScrollX() ? list : shown;
        }
        JobEnv.tap(shown.getChildAt(0));
        JobEnv.tap(screen.findViewById(R.id.recommend_sure));
        // two chances: its message, answered 确定, clears the choice; A again, the second try is final
        JobEnv.answer("答错了,还有1次机会");
        JobEnv.tap(shown.getChildAt(0));
        JobEnv.tap(screen.findViewById(R.id.recommend_sure));

        JobEnv.waitFor(() -> true);
        assertTrue("and 0.0 for the wrong one", JobEnv.waitFor(() -> Served.get(
                "/api_question/submitted?cid=10011&qid=0301").matches("(?s).*\"qid\":\"\\d+002\",[^}]*\"score\":0\\.0.*")));
        assertTrue("the tab shows the score", hasText(screen.findViewById(R.id.question_groups_tab), "\n2.0"));
    }

    /** The tab whose title starts with name. */
    private static View tab(QuestionGroupsActivity screen, String name) {
        NewSlidingTabLayout tabs = screen.findViewById(R.id.question_groups_tab);
        for (int i = 0; tabs.getTitleView(i) != null; i++) {
            if (((TextView) tabs.getTitleView(i)).getText().toString().startsWith(name + "\n")
                    || name.contentEquals(((TextView) tabs.getTitleView(i)).getText())) {
                return tabs.getTitleView(i);
            }
        }
        throw new AssertionError("no tab " + name);
    }

    private static Fragment fill(QuestionGroupsActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof QuestionFillFragment) {
                return f;
            }
        }
        return null;
    }

    /** The lesson's player, shared by the audio tabs. */
    private static MediaPlayer player(QuestionGroupsActivity screen) throws Exception {
        Field player = QuestionGroupsActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(screen);
    }

    private static ViewPager pager(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager p = pager(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** The number of pages of the first pager in v. */
    private static int pages(View v) {
        if (v instanceof ViewPager) {
            return ((ViewPager) v).getAdapter() == null ? 0 : ((ViewPager) v).getAdapter().getCount();
        }
        int n = 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount() && n == 0; i++) {
            n = pages(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().contains(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
