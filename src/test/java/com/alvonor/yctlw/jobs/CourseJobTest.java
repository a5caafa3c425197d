package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChoiceBookActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.activitys.PlayerVideoActivity;
import com.alvonor.yctlw.onlinemall.NewGradeActivity;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.views.PlaySetDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: choose a textbook (home "change book") and see its units in the course list; a lesson of it plays (job 3). */
@RunWith(RobolectricTestRunner.class)
public class CourseJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void chooseTextbookThenCourseListShowsItsUnits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000002");
        shadowOf(app).clearNextStartedActivities();

        // HomeFragment.changeBook opens ChoiceBookActivity; its list holds the server's presses and grades.
        ChoiceBookActivity choice = Robolectric.buildActivity(ChoiceBookActivity.class).setup().get();
        ExpandableListView presses = choice.findViewById(R.id.classify_expand_list);
        assertTrue(JobEnv.waitFor(() -> presses.getExpandableListAdapter() != null));
        TextView press = presses.getChildAt(0).findViewById(R.id.classify_adapter_parent_title);
        assertEquals("人教版", press.getText().toString());
        // the first press is open (ClassifyFragment expands it): its first grade
        GridView grades = presses.getChildAt(1).findViewById(R.id.classify_adapter_child_grid);
        JobEnv.tap(grades.getChildAt(0));

        Intent toGrade = shadowOf(app).getNextStartedActivity();
        assertEquals(NewGradeActivity.class.getName(), toGrade.getComponent().getClassName());
        NewGradeActivity grade = Robolectric.buildActivity(NewGradeActivity.class, toGrade).setup().get();
        ListView books = grade.findViewById(R.id.grade_list_view);
        // The header, then the two books of that press and grade.
        assertTrue(JobEnv.waitFor(() -> books.getAdapter().getCount() == 3));
        TextView title = books.getChildAt(1).findViewById(R.id.grade_list_view_item_title);
        assertEquals("人教版英语三年级上册(100)", title.getText().toString());
        JobEnv.tap(books.getChildAt(1));
        assertTrue(JobEnv.waitFor(() -> "100".equals(MusicApplication.the().getUserInfo().getVipcourseid())
                && shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(NewHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Home's "autonomy study" opens the course list of the chosen book.
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10002"));
        JobEnv.downloaded("1002", "10021", "Lesson 3 Colours");
        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("addType", 1);
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        assertEquals(2, units.getExpandableListAdapter().getGroupCount());
        TextView unit = units.getExpandableListAdapter().getGroupView(1, false, null, units).findViewById(R.id.new_class_expand_list_title);
        assertEquals("Unit 2 Colours", unit.getText().toString());
        assertEquals("人教版英语三年级上册", ((TextView) course.findViewById(R.id.base_title)).getText().toString());
        // 播放 before any lesson played opens the play settings for the list (issue 70.4)
        JobEnv.tap(course.findViewById(R.id.new_class_play));
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PlaySetDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().onBackPressed();
        // lesson 3's Play (its audio downloaded before), then One+One: the video screen shows lesson 3's lines (issue 70.3)
        JobEnv.tap(JobEnv.lesson(units, "Unit 2 Colours", "Lesson 3 Colours").findViewById(R.id.new_class_list_play_bt));
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.play_set_3));
        PlayerVideoActivity video = Robolectric.buildActivity(PlayerVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(JobEnv.waitFor(() -> JobEnv.shown(video.getWindow().getDecorView(), "I see red and yellow.") != null));

        // Lily's seed names no free course (the player's course list): lesson 3's Play, then 波形, plays it all the same,
        // and the player's course panel lists the book's two units
        MainActivity main = JobEnv.playing("100", "1002", "Unit 2 Colours", "10021", "Lesson 3 Colours", 6000);
        ListView online = main.findViewById(R.id.online_music_list);
        assertTrue(JobEnv.waitFor(() -> online.getAdapter() != null && online.getAdapter().getCount() == 2));
    }
}
