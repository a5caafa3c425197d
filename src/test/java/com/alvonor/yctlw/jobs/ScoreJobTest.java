package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ExplainActivity;
import com.alvonor.yctlw.activitys.NewStudyRecordActivity;
import com.alvonor.yctlw.activitys.SingleScoreActivity;
import com.alvonor.yctlw.entity.NewStudyRecordEntity;
import com.alvonor.yctlw.utils.FriendScoreSortUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.StudyTimeCountTool;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 17: answers handed in show in the study record and in the lesson's ranking of their mode, whose help
 * explains it; study time is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void studyRecordAndRankingShowTheScores() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        // as the listening question hands in each answer: free study (1), then a checkpoint round (3)
        OkhttpUtil.submitOneQuestion("1001103011001-2.0", 1);
        OkhttpUtil.submitOneQuestion("1001103011002-3.0", 3);
        assertTrue(JobEnv.waitFor(() -> Served.get("/api_question/submitted?cid=10011&qid=0301").contains("1002")));

        // home menu: study record
        StartIntentConfig.startToStudyRecordActivity(app, "10001");
        NewStudyRecordActivity records = Robolectric.buildActivity(NewStudyRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView lessons = records.findViewById(R.id.study_record_list_view);
        assertTrue(JobEnv.waitFor(() -> lessons.getAdapter().getCount() == 1));
        NewStudyRecordEntity lesson = (NewStudyRecordEntity) lessons.getAdapter().getItem(0);
        assertEquals("10011", lesson.getCid());
        assertEquals(5.0, Double.parseDouble(lesson.getScore()), 0.001);

        // the ranking of the free-study mode, as the question groups open it
        StartIntentConfig.startToSingleScoreActivity(records, "10011", "03011", 2, 1);
        SingleScoreActivity rank = Robolectric.buildActivity(SingleScoreActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        ListView users = rank.findViewById(R.id.score_single_list_view);
        assertTrue(JobEnv.waitFor(() -> users.getAdapter().getCount() > 1));
        ListAdapter rows = users.getAdapter();
        FriendScoreSortUtil top = (FriendScoreSortUtil) rows.getItem(users.getHeaderViewsCount());
        assertEquals("10001", top.getUid());
        assertEquals(2.0, Double.parseDouble(top.getScores_all()), 0.001);

        // the ranking's help: its explanation, fetched by title
        JobEnv.tap(rank.findViewById(R.id.score_single_help));
        ExplainActivity help = Robolectric.buildActivity(ExplainActivity.class,
                shadowOf(rank).getNextStartedActivity()).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
        assertTrue("the explanation is shown", JobEnv.waitFor(() -> text.getText().length() > 0));

        // study time: counted while a study screen is open, sent when the last one closes
        StudyTimeCountTool.getInstance(app).start();
        StudyTimeCountTool.getInstance(app).start();
        Thread.sleep(2500);
        StudyTimeCountTool.getInstance(app).stop();
        StudyTimeCountTool.getInstance(app).stop();
        // time=0 only asks: the server keeps the day's largest total
        assertTrue("seconds studied reach the server", JobEnv.waitFor(() ->
                Served.get("/api_question/time?time=0").matches(".*\"time\":[1-9].*")));
    }
}
