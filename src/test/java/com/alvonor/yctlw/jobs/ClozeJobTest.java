package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ClozeTestActivity;
import com.alvonor.yctlw.fragments.ClozeTestOptionFragment;
import com.alvonor.yctlw.utils.StartIntentConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
    }
}
