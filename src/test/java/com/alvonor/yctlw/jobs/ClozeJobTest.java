package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ClozeTestActivity;
import com.alvonor.yctlw.activitys.CustomClozeActivity;
import com.alvonor.yctlw.activitys.SingleScoreActivity;
import com.alvonor.yctlw.activitys.WordChoiceActivity;
import com.alvonor.yctlw.fragments.ClozeTestOptionFragment;
import com.alvonor.yctlw.fragments.CustomClozeOptionFragment;
import com.alvonor.yctlw.views.QuestionFinishDialog;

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
 * A cloze filled from its options, handed in, each blank scored and kept by the server; the score
 * card hands it in too.
 */
@RunWith(RobolectricTestRunner.class)
public class ClozeJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void clozeFilledAndHandedInIsScored() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        // a result of another kind of question of the lesson, which the cloze ranking leaves out
        Served.get("/api_question/addresult?add_type=1&data=1001401011001-5.0");
        // the course list's row of a lesson with questions only, of question type "4" (NewClassActivity.openItem), tapped
        ExpandableListView units = JobEnv.courseList("100");
        JobEnv.tap(JobEnv.lesson(units, "Unit 1 Hello!", "Quiz 2 Cloze"));
        Intent toCloze = shadowOf(app).getNextStartedActivity();
        assertEquals(ClozeTestActivity.class.getName(), toCloze.getComponent().getClassName());
        ClozeTestActivity screen = Robolectric.buildActivity(ClozeTestActivity.class, toCloze).setup().get();
        TextView text = screen.findViewById(R.id.cloze_test_question_title);
        assertTrue(JobEnv.waitFor(() -> text.getText().length() > 0));
        // "Hello, I'm [Tom]. What's your [name]?": the first option of each blank
        ViewPager pages = screen.findViewById(R.id.cloze_test_view_pager);
        JobEnv.tap(shownOptions(screen).getChildAt(0));
        // the pager moves on to the next blank's options
        assertTrue(JobEnv.waitFor(() -> pages.getCurrentItem() == 1) && JobEnv.settle(screen));
        JobEnv.tap(shownOptions(screen).getChildAt(0));
        JobEnv.tap(screen.findViewById(R.id.cloze_test_submit));

        assertTrue("both blanks scored 1 by the server", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10014&qid=03").split("\"score\":1.0").length == 3));

        // the finished drill's 成绩排名: the score card (GradeDialog) totals the blanks and hands them in again
        Dialog card = rank("已答对全部题目");
        assertEquals("2.0", ((TextView) card.findViewById(R.id.new_score_total)).getText().toString());
        assertTrue("the card's results reach the server", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10014&qid=03").split("\"score\":1.0").length == 5));

        // the ranking it opens: this lesson's cloze, the score the server computed from the blanks
        SingleScoreActivity ranks = Robolectric.buildActivity(SingleScoreActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView rows = ranks.findViewById(R.id.score_single_list_view);
        assertTrue("Tom ranked with 2", JobEnv.waitFor(() -> {
            for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if (text(row).contains("Tom") && text(row).contains("|2|")) {
                    return true;
                }
            }
            return false;
        }));
    }

    /**
     * The finished drill's dialog (QuestionFinishDialog, which only its buttons close) showing that text: its 成绩排名
     * hands in the score card, made and closed at once, and opens the ranking. The card.
     */
    private static Dialog rank(String text) {
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(text, done instanceof QuestionFinishDialog && done.isShowing()
                && JobEnv.shown(done.getWindow().getDecorView(), text) != null);
        JobEnv.tap(done.findViewById(R.id.message_rank_tv));
        return ShadowDialog.getLatestDialog();
    }

    /** The option grid of the blank the cloze's option pager shows. */
    private static GridView shownOptions(ClozeTestActivity screen) {
        ViewPager pages = screen.findViewById(R.id.cloze_test_view_pager);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClozeTestOptionFragment && f.getView() != null
                    && f.getView().getLeft() == pages.getScrollX()) {
                return f.getView().findViewById(R.id.cloze_test_option_fragment_grid);
            }
        }
        throw new AssertionError("no options shown");
    }

    /** The texts of a view, each between bars. */
    private static String text(View v) {
        if (v instanceof TextView) {
            return "|" + ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void customClozeOfACourseLessonScoresARightAndAWrongBlank() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.server.setVip("10001", true);
        JobEnv.login("13800000001");
        // book 100, Unit 2, Lesson 4 (parent type 2): the row's 语法 button (mode 4) opens the word chooser
        ExpandableListView units = JobEnv.courseList("100");
        JobEnv.study(units, "Unit 2 Colours", "Lesson 4 Red and blue", R.id.new_class_list_5);
        assertTrue(JobEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent toWords = shadowOf(app).getNextStartedActivity();
        assertEquals(WordChoiceActivity.class.getName(), toWords.getComponent().getClassName());
        WordChoiceActivity words = Robolectric.buildActivity(WordChoiceActivity.class, toWords).setup().get();
        TextView chosen = words.findViewById(R.id.word_choice_num);
        assertTrue(JobEnv.waitFor(() -> chosen.getText().length() > 0));
        JobEnv.tap(words.findViewById(R.id.word_choice_start1_bg));
        Intent toCloze = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomClozeActivity.class.getName(), toCloze.getComponent().getClassName());

        CustomClozeActivity cloze = Robolectric.buildActivity(CustomClozeActivity.class, toCloze).setup().get();
        ListView sentences = cloze.findViewById(R.id.custom_cloze_list);
        // the temp lyric's lines with word cards and the word-card options are parsed into its pages
        assertTrue("the cloze parsed its lines", JobEnv.waitFor(() ->
                sentences.getAdapter() != null && sentences.getAdapter().getCount() > 0));

        // "I have a [red] book." (the second row) answered red, "The sky is [blue]." (the third) another word: easy
        // level, book nId "0",
        // 0.3 for the right blank and 0 for the wrong one
        choose(cloze, 1, 0, "red", true);
        choose(cloze, 2, 1, "blue", false);
        // "Goodbye!" (the last row) has no blank: a tap on it opens the first blank's page
        JobEnv.tap(sentences.getChildAt(3 - sentences.getFirstVisiblePosition()));
        assertEquals(0, ((ViewPager) cloze.findViewById(R.id.custom_cloze_view_pager)).getCurrentItem());
        JobEnv.tap(cloze.findViewById(R.id.custom_cloze_submit));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提交成功+0.3分", ShadowToast.getTextOfLatestToast());
        // the finished drill's 成绩排名: the score card totals the stored blanks and hands them in
        Dialog card = rank("已完成全部空,但还有错题");
        assertEquals("0.3", ((TextView) card.findViewById(R.id.new_score_total)).getText().toString());
        assertTrue("the server keeps 0.3 and 0", JobEnv.waitFor(() -> {
            String kept = Served.get("/api_question/submitted?cid=10022&qid=0206");
            return kept.contains("\"qid\":\"1002202061001\",\"add_type\":1,\"rights\":1,\"score\":0.3}")
                    && kept.contains("\"qid\":\"1002202061002\",\"add_type\":1,\"rights\":0,\"score\":0.0}");
        }));
    }

    /**
     * Taps the sentence on the given row of the cloze's list, then on the options of its blank (pager page) the given
     * word, or (right false) another one.
     */
    private static void choose(CustomClozeActivity cloze, int row, int page, String word, boolean right) {
        ListView sentences = cloze.findViewById(R.id.custom_cloze_list);
        JobEnv.tap(sentences.getChildAt(row - sentences.getFirstVisiblePosition()));
        ViewPager pages = cloze.findViewById(R.id.custom_cloze_view_pager);
        assertTrue(JobEnv.waitFor(() -> pages.getCurrentItem() == page) && JobEnv.settle(cloze));
        for (Fragment f : cloze.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomClozeOptionFragment && f.getView() != null && ((TextView) f.getView()
                    .findViewById(R.id.custom_cloze_option_fragment_position)).getText().toString()
                    .startsWith((page + 1) + "/")) {
                ListView options = f.getView().findViewById(R.id.custom_cloze_option_fragment_grid);
                for (int i = 0; i < options.getChildCount(); i++) {
                    if (word.equals(options.getAdapter().getItem(options.getFirstVisiblePosition() + i)) == right) {
                        JobEnv.tap(options.getChildAt(i));
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no options for page " + page);
    }
}
