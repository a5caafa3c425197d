package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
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
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

/**
 * Answers handed in show in the study record and in the lesson's ranking of their mode, whose help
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
        // the two go on their own threads, in either order
        assertTrue(JobEnv.waitFor(() -> {
            String submitted = Served.get("/api_question/submitted?cid=10011&qid=0301");
            return submitted.contains("1001103011001") && submitted.contains("1001103011002");
        }));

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

    @Test
    public void recordPeriodsAndRankColumnsKeepToTheirPeriodAndLesson() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000002");
        // Lily's results, dated as if handed in then: on 10011 2.0 today (free study) and 4.0 last month (a
        // checkpoint), on 10013 4.0 a week ago (last week, and last month when that was in it)
        Calendar when = Calendar.getInstance();
        when.set(Calendar.HOUR_OF_DAY, 12);
        handIn("1001103021001-2.0", 1, when);
        Calendar weekAgo = (Calendar) when.clone();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        handIn("1001303031001-4.0", 1, weekAgo);
        String lastMonth = "10011 4" + (weekAgo.get(Calendar.MONTH) != when.get(Calendar.MONTH) ? ", 10013 4" : "");
        when.set(Calendar.DAY_OF_MONTH, 10);
        when.add(Calendar.MONTH, -1);
        handIn("1001103061001-4.0", 2, when);

        // the course list's 排行 of 10011: Lily's row on top, its kind columns (0, 1, 2) of this lesson only
        JobEnv.study(JobEnv.courseList("100"), "Unit 1 Hello!", "Lesson 1 Hello, I'm Tom", R.id.new_class_list_rank);
        SingleScoreActivity rank = Robolectric.buildActivity(SingleScoreActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView users = rank.findViewById(R.id.score_single_list_view);
        assertTrue(JobEnv.waitFor(() -> users.getAdapter().getCount() > 1));
        View lily = JobEnv.row(users, users.getHeaderViewsCount());
        assertEquals("6: 0.0 2.0 4.0", ((TextView) lily.findViewById(R.id.my_score_sort_all)).getText() + ": "
                + ((TextView) lily.findViewById(R.id.my_score_sort_1)).getText() + " "
                + ((TextView) lily.findViewById(R.id.my_score_sort_2)).getText() + " "
                + ((TextView) lily.findViewById(R.id.my_score_sort_3)).getText());

        // her row's 学习记录: 全部, 上周 and 上月, each lesson with its score in that period
        JobEnv.tap(lily.findViewById(R.id.my_score_sort_study_tv));
        NewStudyRecordActivity records = Robolectric.buildActivity(NewStudyRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView lessons = records.findViewById(R.id.study_record_list_view);
        String[] periods = {"10011 6, 10013 4", "10013 4", lastMonth};
        for (int tab = 0; tab < 3; tab++) {
            if (tab > 0) {
                JobEnv.tap(records.findViewById(R.id.base_title_set));
                JobEnv.tap(JobEnv.row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.question_pop_menu_list), tab));
            }
            String wanted = periods[tab];
            JobEnv.waitFor(() -> wanted.equals(listed(lessons)));
            assertEquals(wanted, listed(lessons));
        }
    }

    /** Hands in a result of Lily's as the question screens do, dated to that time in the server's keeping. */
    private static void handIn(String data, int addType, Calendar when) {
        Served.get("/api_question/addresult?add_type=" + addType + "&data=" + data);
        List<JsonObject> results = ReflectionHelpers.getField(ReflectionHelpers.getField(JobEnv.server, "state"), "results");
        results.get(results.size() - 1).addProperty("time", when.getTimeInMillis());
    }

    /** The study record's rows: lesson and score. */
    private static String listed(ListView lessons) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lessons.getAdapter().getCount(); i++) {
            NewStudyRecordEntity lesson = (NewStudyRecordEntity) lessons.getAdapter().getItem(i);
            out.append(out.length() == 0 ? "" : ", ").append(lesson.getCid()).append(" ").append(lesson.getScore());
        }
        return out.toString();
    }
}
