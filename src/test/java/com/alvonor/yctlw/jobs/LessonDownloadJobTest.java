package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.dao.DownloadEntity;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.utils.MusicUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Starting a lesson in the course list downloads its audio where the player looks for it. */
@RunWith(RobolectricTestRunner.class)
public class LessonDownloadJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void startingALessonDownloadsItsAudio() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        JobEnv.serveDownloads();
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));

        // HomeFragment / OnlineFragment open the course list of a book with jumpType and cId.
        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", "100");
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        // Lesson 1's first study button.
        JobEnv.tap(JobEnv.lesson(units, "Unit 1 Hello!", "Lesson 1 Hello, I'm Tom").findViewById(R.id.new_class_list_recommend1));

        File mp3 = new File(MusicUtil.getUserDir() + "down/1001/10011/Lesson 1 Hello, I'm Tom.mp3");
        assertTrue(JobEnv.waitForTool(() -> MusicApplication.the().getDaoSession().getDownloadEntityDao().load("10011") != null));
        DownloadEntity saved = MusicApplication.the().getDaoSession().getDownloadEntityDao().load("10011");
        assertEquals(mp3.getPath(), saved.getFileurl());
        assertTrue(mp3.length() > 0);
    }
}
