package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ClozeTestActivity;
import com.alvonor.yctlw.activitys.CustomClozeActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.SingleScoreActivity;
import com.alvonor.yctlw.activitys.WordChoiceActivity;
import com.alvonor.yctlw.fragments.ClozeTestOptionFragment;
import com.alvonor.yctlw.fragments.CustomClozeOptionFragment;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.utils.StartIntentConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 7: a cloze filled from its options, handed in, each blank scored and kept by the server; the score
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
        Served.get("/api_question/addresult?add_type=1&data=1001201011001-5.0");
        // NewClassActivity, question mode of a lesson whose question type is "4"
        StartIntentConfig.startToClozeTestActivity(app, "10012", "Lesson 2 What's your name?", "4", "", 0, 1);
        ClozeTestActivity screen = Robolectric.buildActivity(ClozeTestActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TextView text = screen.findViewById(R.id.cloze_test_question_title);
        assertTrue(JobEnv.waitFor(() -> text.getText().length() > 0));
        List<GridView> blanks = new ArrayList<>();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClozeTestOptionFragment) {
                blanks.add(f.getView().findViewById(R.id.cloze_test_option_fragment_grid));
            }
        }
        // "Hello, I'm [Tom]. What's your [name]?": the first option of each blank
        for (GridView blank : blanks) {
            blank.performItemClick(null, 0, 0);
        }
        screen.findViewById(R.id.cloze_test_submit).performClick();

        assertTrue("both blanks scored 1 by the server", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10012&qid=03").split("\"score\":1.0").length == 3));

        // the score card (GradeDialog) totals the blanks and hands them in again
        screen.findViewById(R.id.cloze_test_mart).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("2.0", ((TextView) card.findViewById(R.id.new_score_total)).getText().toString());
        card.findViewById(R.id.new_score_submit).performClick();
        assertTrue("the card's results reach the server", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10012&qid=03").split("\"score\":1.0").length == 5));

        // the card's ranking: this lesson's cloze, the score the server computed from the blanks
        card.findViewById(R.id.new_score_sort).performClick();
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
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));
        shadowOf(app).clearNextStartedActivities();
        // book 100, Unit 2, Lesson 4 (parent type 2): the row's 语法 button (mode 4) opens the word chooser
        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", "100");
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        JobEnv.study(units, "Unit 2 Colours", "Lesson 4 Red and blue", R.id.new_class_list_5);
        assertTrue(JobEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent toWords = shadowOf(app).getNextStartedActivity();
        assertEquals(WordChoiceActivity.class.getName(), toWords.getComponent().getClassName());
        WordChoiceActivity words = Robolectric.buildActivity(WordChoiceActivity.class, toWords).setup().get();
        TextView chosen = words.findViewById(R.id.word_choice_num);
        assertTrue(JobEnv.waitFor(() -> chosen.getText().length() > 0));
        words.findViewById(R.id.word_choice_start1_bg).performClick();
        Intent toCloze = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomClozeActivity.class.getName(), toCloze.getComponent().getClassName());

        CustomClozeActivity cloze = Robolectric.buildActivity(CustomClozeActivity.class, toCloze).setup().get();
        ListView sentences = cloze.findViewById(R.id.custom_cloze_list);
        // the temp lyric's lines with word cards and the word-card options are parsed into its pages
        assertTrue("the cloze parsed its lines", JobEnv.waitFor(() ->
                sentences.getAdapter() != null && sentences.getAdapter().getCount() > 0));

        // "I have a [red] book." answered red, "The sky is [blue]." another word: easy level, book nId "0",
        // 0.3 for the right blank and 0 for the wrong one
        choose(cloze, 0, "red", true);
        choose(cloze, 1, "blue", false);
        cloze.findViewById(R.id.custom_cloze_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提交成功+0.3分", ShadowToast.getTextOfLatestToast());
        // the score card totals the stored blanks and hands them in
        cloze.findViewById(R.id.custom_cloze_mart).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("0.3", ((TextView) card.findViewById(R.id.new_score_total)).getText().toString());
        assertTrue("the server keeps 0.3 and 0", JobEnv.waitFor(() -> {
            String kept = Served.get("/api_question/submitted?cid=10022&qid=0206");
            return kept.contains("\"qid\":\"1002202061001\",\"add_type\":1,\"rights\":1,\"score\":0.3}")
                    && kept.contains("\"qid\":\"1002202061002\",\"add_type\":1,\"rights\":0,\"score\":0.0}");
        }));
    }

    /** Taps on the options of the blank on pager page the given word, or (right false) another one. */
    private static void choose(CustomClozeActivity cloze, int page, String word, boolean right) {
        for (Fragment f : cloze.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomClozeOptionFragment && ((TextView) f.getView()
                    .findViewById(R.id.custom_cloze_option_fragment_position)).getText().toString()
                    .startsWith((page + 1) + "/")) {
                ListView options = f.getView().findViewById(R.id.custom_cloze_option_fragment_grid);
                for (int i = 0; i < options.getAdapter().getCount(); i++) {
                    if (word.equals(options.getAdapter().getItem(i)) == right) {
                        options.performItemClick(null, i, i);
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no options for page " + page);
    }
}
