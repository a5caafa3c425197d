package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.SilentFillActivity;
import com.alvonor.yctlw.activitys.SilentFillQuestionActivity;
import com.alvonor.yctlw.activitys.SilentQuestionActivity;
import com.alvonor.yctlw.fragments.SilentFillFragment;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.utils.StartIntentConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Job 7: the fill-in of a lesson (question type "3"): each blank typed right on the app's own keyboard,
 * checked, counted in the score and kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SilentFillJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void blanksFilledRightAreScoredAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        // the right/wrong sounds (res/raw) play as on a phone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // NewClassActivity, question mode of a lesson whose question type is "3"
        StartIntentConfig.startSilentFillActivity(app, "Lesson 1 Hello, I'm Tom", "10011", 1, "3");
        SilentFillActivity screen = Robolectric.buildActivity(SilentFillActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView score = screen.findViewById(R.id.silent_fill_score);
        Set<String> done = new HashSet<>();
        // "Hello, I'm ___." and "Hi, my ___ is Lily.", in the order the screen shuffled them
        for (int i = 0; i < 2; i++) {
            assertTrue(JobEnv.waitFor(() -> page(screen, done) != null));
            SilentFillFragment page = page(screen, done);
            String qid = qid(page);
            type(screen, "F001".equals(qid) ? "Tom" : "name");
            page.getView().findViewById(R.id.silent_fill_fragment_tag_sure).performClick();
            done.add(qid);
        }
        assertTrue("both blanks right on the score", JobEnv.waitFor(() -> "2".contentEquals(score.getText())));
        assertTrue("both kept by the server", JobEnv.waitFor(() ->
                Served.get("/api_question/score?qid=F001").contains("\"score\":1")
                        && Served.get("/api_question/score?qid=F002").contains("\"score\":1")));
    }

    /** The page the learner sees, if it is one not yet done. */
    private static SilentFillFragment page(SilentFillActivity screen, Set<String> done) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SilentFillFragment && f.getUserVisibleHint() && f.getView() != null
                    && !done.contains(qid((SilentFillFragment) f))) {
                return (SilentFillFragment) f;
            }
        }
        return null;
    }

    /** The question id the page shows. */
    private static String qid(SilentFillFragment page) {
        return ((TextView) page.getView().findViewById(R.id.silent_fill_fragment_id)).getText().toString();
    }

    /** Taps the keys of the keyboard the focused blank opened (shift before a capital). */
    private static void type(SilentFillActivity screen, String word) throws Exception {
        ViewGroup content = screen.findViewById(android.R.id.content);
        KeyboardView keys = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.keyboard_view);
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener tap = (KeyboardView.OnKeyboardActionListener) listener.invoke(keys);
        for (char c : word.toCharArray()) {
            if (Character.isUpperCase(c)) {
                tap.onPress(-1);
                tap.onKey(-1, new int[]{-1});
            }
            tap.onPress(c);
            tap.onKey(c, new int[]{c});
            JobEnv.waitFor(() -> true);
        }
    }

    @Test
    public void courseLessonsReachTheSilentQuestionScreens() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.server.setVip("10001", true);
        JobEnv.login("13800000001");
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));
        shadowOf(app).clearNextStartedActivities();
        // book 100, Unit 2, Lesson 4: a course lesson without text audio (parent type 2); its row's
        // question button (mode 5)
        assertEquals(SilentQuestionActivity.class.getName(), startFromLessonList(app, "100", 1, 1));
        // a book of nav 17 whose lesson has only listening blanks (question type "1")
        assertEquals(SilentFillQuestionActivity.class.getName(), startFromLessonList(app, "300", 0, 0));
    }

    private static String startFromLessonList(Application app, String book, int unit, int lesson) {
        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", book);
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        // what the opened row's question button reports for a lesson of parent type 2
        course.onExpandListTypeListener(2, 5, unit, lesson);
        assertTrue(JobEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
