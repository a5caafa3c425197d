package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.QuestionGroupsActivity;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.fragments.QuestionFillFragment;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.NewSlidingTabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 8: a lesson's listening test in the question groups: answered, scored, stored by the server. */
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
    public void listeningAnswerIsScoredAndStored() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        MusicBean lesson = new MusicBean();
        lesson.setId("10011");
        lesson.setTitle("Lesson 1 Hello, I'm Tom");
        lesson.setFileurl(JobEnv.server.url() + "/files/audio/10011.mp3");
        lesson.setQuestion_type("0,1,2,3,10");
        lesson.hearing = 1;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lesson.getFileurl()),
                new ShadowMediaPlayer.MediaInfo(12000, 0));
        // as NewClassActivity starts a lesson with hearing == 1 whose question types hold "1" and "0":
        // the listening fill (0302), then the listening choice (0301)
        StartIntentConfig.startRecommendActivity(app, lesson, Utils.getQuestionName("0302", "0") + ","
                + Utils.getQuestionName("0301", "0"), "03,03", "02,01", "0", 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        QuestionGroupsActivity screen = Robolectric.buildActivity(QuestionGroupsActivity.class, intent).setup().get();

        assertTrue("the fill page holds the lesson's two listening blanks", JobEnv.waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof QuestionFillFragment && f.getView() != null) {
                    return pages(f.getView()) == 2;
                }
            }
            return false;
        }));
        ((NewSlidingTabLayout) screen.findViewById(R.id.question_groups_tab)).setCurrentTab(1);
        assertTrue("questions loaded", JobEnv.waitFor(() -> {
            ListView list = screen.findViewById(R.id.recommend_question_child_fragment_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 3;
        }));
        ListView options = screen.findViewById(R.id.recommend_question_child_fragment_list);
        // "What does Tom say first?" - A: "Hello, I'm Tom."
        options.performItemClick(null, 0, 0);
        screen.findViewById(R.id.recommend_sure).performClick();

        assertTrue("the server keeps the score of the right answer", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=10011&qid=0301").contains("\"score\":2.0")));
        assertTrue("the tab shows the score", hasText(screen.findViewById(R.id.question_groups_tab), "\n2.0"));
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
