package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.NewStudyRecordActivity;
import com.alvonor.yctlw.activitys.SilentFillActivity;
import com.alvonor.yctlw.activitys.SilentFillQuestionActivity;
import com.alvonor.yctlw.activitys.SilentQuestionActivity;
import com.alvonor.yctlw.activitys.SingleScoreActivity;
import com.alvonor.yctlw.fragments.NewSilentFileQuestionFragment;
import com.alvonor.yctlw.fragments.SilentFillFragment;
import com.alvonor.yctlw.fragments.SpotReadQuestionFragmen;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.QuestionFinishDialog;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The fill-in of a lesson (question type "3"): each blank typed right on the app's own keyboard,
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
        // the course list's row of a lesson with questions only, of question type "3" (NewClassActivity.openItem), tapped
        ExpandableListView units = JobEnv.courseList("100");
        JobEnv.tap(JobEnv.lesson(units, "Unit 1 Hello!", "Quiz 1 Fill in"));
        Intent toFill = shadowOf(app).getNextStartedActivity();
        assertEquals(SilentFillActivity.class.getName(), toFill.getComponent().getClassName());
        SilentFillActivity screen = Robolectric.buildActivity(SilentFillActivity.class, toFill).setup().get();
        TextView score = screen.findViewById(R.id.silent_fill_score);
        Set<String> done = new HashSet<>();
        // "Hello, I'm ___." and "Hi, my ___ is Lily.", in the order the screen shuffled them
        for (int i = 0; i < 2; i++) {
            assertTrue(JobEnv.waitFor(() -> page(screen, done) != null));
            SilentFillFragment page = page(screen, done);
            String qid = qid(page);
            JobEnv.type(screen, "1001303031001".equals(qid) ? "Tom" : "name");
            JobEnv.settle(screen);
            JobEnv.tap(page.getView().findViewById(R.id.silent_fill_fragment_tag_sure));
            done.add(qid);
        }
        assertTrue("both blanks right on the score", JobEnv.waitFor(() -> "2".contentEquals(score.getText())));
        assertTrue("both kept by the server", JobEnv.waitFor(() ->
                Served.get("/api_question/score?qid=1001303031001").contains("\"score\":1")
                        && Served.get("/api_question/score?qid=1001303031002").contains("\"score\":1")));
        // the finish card offers its one way on, not the cancel/OK pair as well
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof QuestionFinishDialog));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.message_cancel_bt2).isShown()
                && !ShadowDialog.getLatestDialog().findViewById(R.id.message_sure_bt).isShown());
        // its 排行: the lesson's ranking, Tom (10001) first with the 2 points
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_rank_tv));
        SingleScoreActivity rank = Robolectric.buildActivity(SingleScoreActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView users = rank.findViewById(R.id.score_single_list_view);
        assertTrue(JobEnv.waitFor(() -> users.getCount() > users.getHeaderViewsCount()));
        View tom = JobEnv.row(users, users.getHeaderViewsCount());
        assertTrue(((TextView) tom.findViewById(R.id.my_score_sort_real_name)).getText().toString().endsWith("(10001)"));
        assertEquals("2", ((TextView) tom.findViewById(R.id.my_score_sort_all)).getText().toString());
        // his row's 学习记录: lesson 10013 with its 2 points
        JobEnv.tap(tom.findViewById(R.id.my_score_sort_study_tv));
        NewStudyRecordActivity records = Robolectric.buildActivity(NewStudyRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView lessons = records.findViewById(R.id.study_record_list_view);
        assertTrue("10013 in the study record", JobEnv.waitFor(() -> JobEnv.shown(lessons, "编号：10013 ") != null));
        View lesson = JobEnv.shown(lessons, "编号：10013 ");
        while (lesson.getParent() != lessons) {
            lesson = (View) lesson.getParent();
        }
        assertEquals("2分", ((TextView) lesson.findViewById(R.id.study_score_tv)).getText().toString());
        // and the lesson's row on the course list
        assertEquals("2", ((TextView) JobEnv.lesson(JobEnv.courseList("100"), "Unit 1 Hello!", "Quiz 1 Fill in")
                .findViewById(R.id.new_class_list_medal)).getText().toString());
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

    @Test
    public void courseLessonsReachTheSilentQuestionScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.server.setVip("10001", true);
        JobEnv.login("13800000001");
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));
        shadowOf(app).clearNextStartedActivities();
        // book 100, Unit 2, Lesson 4: a course lesson without text audio (parent type 2); its row's
        // question button (mode 5)
        Intent toSilent = startFromLessonList(app, "100", "Unit 2 Colours", "Lesson 4 Red and blue");
        assertEquals(SilentQuestionActivity.class.getName(), toSilent.getComponent().getClassName());
        ActivityController<SilentQuestionActivity> screen = Robolectric.buildActivity(SilentQuestionActivity.class, toSilent).setup();
        SilentQuestionActivity silent = screen.get();
        // "What colour is the book?" answered right (Red), then "The sky is ___." answered "red" twice
        assertTrue(JobEnv.waitFor(() -> shown(silent, SpotReadQuestionFragmen.class) != null));
        ListView options = shown(silent, SpotReadQuestionFragmen.class).getView()
                .findViewById(R.id.spot_read_question_fragment_list);
        JobEnv.tap(options.getChildAt(1 - options.getFirstVisiblePosition()));
        assertTrue(JobEnv.waitFor(() -> shown(silent, NewSilentFileQuestionFragment.class) != null));
        View blank = shown(silent, NewSilentFileQuestionFragment.class).getView();
        for (int i = 0; i < 2; i++) {
            assertTrue(JobEnv.waitFor(() -> JobEnv.keys(silent) != null));
            JobEnv.type(silent, "red");
            if (i == 1) {
                // the second try ends in "()": the toggle (标点) turns the strip to symbols, which stay for both
                KeyboardView keys = JobEnv.keys(silent);
                JobEnv.touch(silent, keys, keys.getKeyboard().getKeys().stream().filter(k -> k.codes[0] == -2).findFirst().get());
                for (int symbol = 8; symbol < 10; symbol++) {
                    JobEnv.touch(silent, ((ViewGroup) ((View) JobEnv.keys(silent).getParent()).findViewById(R.id.horizontal_list_view)).getChildAt(symbol), null);
                }
                assertEquals("red()", ((TextView) silent.getWindow().getDecorView().findFocus()).getText().toString());
            }
            JobEnv.settle(silent);
            JobEnv.tap(blank.findViewById(R.id.state_bt));
            sure();
        }
        // the screen's "wrong" notice, then the finish card: 1 of 2 right is under the pass mark
        sure();
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof QuestionFinishDialog));
        TextView card = ShadowDialog.getLatestDialog().findViewById(R.id.message_content_tv);
        assertEquals("已完成全部题目,但错误较多需要重做", card.getText().toString());
        // the blank shows the wrong word given
        ArrayList<View> given = new ArrayList<>();
        blank.findViewsWithText(given, "red", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(!given.isEmpty());
        assertTrue("the right choice kept by the server", JobEnv.waitFor(() ->
                Served.get("/api_question/score?qid=1002203061001").contains("\"score\":1")));

        // a book of nav 17 whose lesson has only listening blanks (question type "1"): its blank is written on the
        // handwriting pad, which the local server reads with zinnia. "二" written and its candidate tapped is wrong;
        // "十" written is filled in by the screen itself and is right
        Intent toFill = startFromLessonList(app, "300", "第1课 あいさつ", "第1课 こんにちは");
        assertEquals(SilentFillQuestionActivity.class.getName(), toFill.getComponent().getClassName());
        SilentFillQuestionActivity fill = Robolectric.buildActivity(SilentFillQuestionActivity.class, toFill).setup().get();
        TextView sentence = fill.findViewById(R.id.silent_fill_question_tv);
        TextView submit = fill.findViewById(R.id.base_title_set);
        RecyclerView cands = fill.findViewById(R.id.silent_fill_question_word_input_recycler_view);
        SignaturePad pad = fill.findViewById(R.id.silent_fill_question_word_input_signature_pad);
        assertTrue(JobEnv.waitFor(() -> sentence.getText().toString().contains("さいです")));
        write(pad, new int[]{25, 35, 75, 35}, new int[]{15, 70, 85, 70});
        assertTrue(JobEnv.waitForTool(() -> cands.getChildCount() > 0 && cands.getChildAt(0).findViewById(R.id.word_signature_adapter_tv) != null));
        TextView first = cands.getChildAt(0).findViewById(R.id.word_signature_adapter_tv);
        assertEquals("二", first.getText().toString());
        JobEnv.tap(cands.getChildAt(0));
        JobEnv.tap(submit);
        assertEquals("还有错误空,还剩余2机会", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_content)).getText().toString());
        sure();
        write(pad, new int[]{15, 45, 85, 45}, new int[]{50, 10, 50, 90});
        assertTrue("recognised and filled in, the pad is cleared", JobEnv.waitForTool(() -> pad.getStrokes().isEmpty()));
        JobEnv.tap(submit);
        assertEquals("重做", submit.getText().toString());
        assertTrue("the right blank kept with score 1", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=30011&qid=").contains("\"score\":1")));
        // the phone turned on the first lesson's questions: the turned screen asks 是否继续学习
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && JobEnv.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否继续学习") != null));
    }

    @Test
    public void fillPageClosedRightAfterComingBackToIt() {
        // the blank of Unit 2, Lesson 4 in sight (its choice page answered), the app left (home) and come back to, then
        // the screen closed within the second after: nothing of the page runs on once it is gone
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.server.setVip("10001", true);
        JobEnv.login("13800000001");
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));
        shadowOf(app).clearNextStartedActivities();
        Intent toSilent = startFromLessonList(app, "100", "Unit 2 Colours", "Lesson 4 Red and blue");
        ActivityController<SilentQuestionActivity> screen = Robolectric.buildActivity(SilentQuestionActivity.class, toSilent).setup();
        SilentQuestionActivity silent = screen.get();
        assertTrue(JobEnv.waitFor(() -> shown(silent, SpotReadQuestionFragmen.class) != null));
        ListView options = shown(silent, SpotReadQuestionFragmen.class).getView()
                .findViewById(R.id.spot_read_question_fragment_list);
        JobEnv.tap(options.getChildAt(1 - options.getFirstVisiblePosition()));
        assertTrue(JobEnv.waitFor(() -> shown(silent, NewSilentFileQuestionFragment.class) != null));
        // its 设置: 自动朗读 turned off, then closed
        JobEnv.tap(silent.findViewById(R.id.spot_read_setting));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.spot_read_set_toggle_bt1));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.spot_read_set_close));
        screen.pause().stop();
        screen.restart().resume();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(silent.isDestroyed());
        // the screen opened again: its 设置 shows 自动朗读 off, as it was left, and keeps it off; 快速听读, never
        // turned off (here or in the word settings), shows on
        SilentQuestionActivity again = Robolectric.buildActivity(SilentQuestionActivity.class, toSilent).setup().get();
        JobEnv.tap(again.findViewById(R.id.spot_read_setting));
        assertFalse("shown off", ((ToggleButton) ShadowDialog.getLatestDialog().findViewById(R.id.spot_read_set_toggle_bt1)).isChecked());
        assertFalse("kept off", Utils.getSpotReading(app));
        assertTrue("shown on", ((ToggleButton) ShadowDialog.getLatestDialog().findViewById(R.id.spot_read_set_toggle_bt3)).isChecked());
        // 设置 opened before the screen's lines had loaded: closed, the screen goes on and asks 是否继续学习
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.spot_read_set_close));
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && JobEnv.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否继续学习") != null));
    }

    /** Writes on the pad as a finger does, one stroke per array of x, y in hundredths of the pad's smaller side. */
    private static void write(View pad, int[]... strokes) {
        float unit = Math.min(pad.getWidth(), pad.getHeight()) / 100f;
        for (int[] stroke : strokes) {
            for (int i = 0; i < stroke.length; i += 2) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, stroke[i] * unit, stroke[i + 1] * unit, 0));
            }
        }
    }

    /** The page of the given kind the pager shows. */
    private static Fragment shown(SilentQuestionActivity screen, Class<? extends Fragment> kind) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && f.getUserVisibleHint() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** Confirms the message dialog now showing. */
    private static void sure() {
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_sure) != null));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        JobEnv.waitFor(() -> true);
    }

    private static Intent startFromLessonList(Application app, String book, String unit, String lesson) {
        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", book);
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        // the opened row's 答题 button of a lesson of parent type 2
        JobEnv.study(units, unit, lesson, R.id.new_class_list_recommend);
        assertTrue(JobEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity();
    }
}
