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
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.WaveGson;
import com.alvonor.yctlw.onlinemall.NewGradeActivity;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.PlaySetDialog;
import com.alvonor.yctlw.wavefile.PcmWaveFileWriter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Choose a textbook (home "change book") and see its units in the course list; a lesson of it plays. */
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
        Intent toHome = shadowOf(app).getNextStartedActivity();
        assertEquals(NewHomeActivity.class.getName(), toHome.getComponent().getClassName());

        // Home shows the book's first lesson, the one to start from; its "autonomy study" opens the course list of the book.
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, toHome).setup().get();
        assertTrue(JobEnv.waitFor(() -> JobEnv.shown(home.getWindow().getDecorView(), "Lesson 1 Hello, I'm Tom") != null));
        // its first start asks for the grade, then for a promo code and a WeChat binding: all put off
        JobEnv.putOff();
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10002"));
        JobEnv.downloaded("1002", "10021", "Lesson 3 Colours");
        // lesson 1's audio is not downloaded; its wave is made before (no MP3 is decoded here)
        JobEnv.serveDownloads();
        RequestResult<WaveGson> wave = new Gson().fromJson(Served.get("/api_product/waveinfo?id=10011"), new TypeToken<RequestResult<WaveGson>>() { }.getType());
        PcmWaveFileWriter.write(MusicUtil.getUserDir() + "down/1001/10011/Lesson 1 Hello, I'm Tom.mp3", "10011", wave.data.wave_pic);
        JobEnv.tap(home.findViewById(R.id.autonomy_study_bt));
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        assertEquals(2, units.getExpandableListAdapter().getGroupCount());
        TextView unit = units.getExpandableListAdapter().getGroupView(1, false, null, units).findViewById(R.id.new_class_expand_list_title);
        assertEquals("Unit 2 Colours", unit.getText().toString());
        assertEquals("人教版英语三年级上册", ((TextView) course.findViewById(R.id.base_title)).getText().toString());
        // 播放 before any lesson played opens the play settings of the lesson the list plays, lesson 1:
        // 波形 downloads it and opens the player with it, One+One its lines
        JobEnv.tap(course.findViewById(R.id.new_class_play));
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PlaySetDialog && ShadowDialog.getLatestDialog().isShowing()));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.play_set_4));
        assertTrue(JobEnv.waitForTool(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10011", Utils.getPlayLastMusicBean(app).getId());
        JobEnv.tap(course.findViewById(R.id.new_class_play));
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.play_set_3));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(JobEnv.server.url() + "/files/audio/10011.mp3"), new ShadowMediaPlayer.MediaInfo(9000, 0));
        PlayerVideoActivity first = Robolectric.buildActivity(PlayerVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(JobEnv.waitFor(() -> JobEnv.shown(first.getWindow().getDecorView(), "Hello, I'm Tom.") != null));
        // lesson 1 has no video: the screen plays its audio, and the line under the picture follows it
        assertTrue(JobEnv.waitFor(() -> JobEnv.shown(first.findViewById(R.id.play_video_player_view), "Hi, my name is Lily.") != null));
        // lesson 3's Play (its audio downloaded before), then One+One: the video screen shows lesson 3's lines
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
