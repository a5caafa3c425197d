/*
 * Signs in against the shared test server and fills the user's lrc cache folder with 200 files. It
 * then opens book 100's course list and checks the clear-cache dialog, holding back the deletion
 * task until the tap has returned. Next it taps lesson 1's first study button. Last, it waits for
 * a download record for lesson 10011 whose file path is the mp3 under down/1001/10011, and checks
 * that the file has content.
 */
package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.dao.DownloadEntity;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.views.MessageDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Starting a lesson in the course list downloads its audio where the player looks for it. */
@RunWith(RobolectricTestRunner.class)
public class LessonDownloadJobTest {
    /**
     * The server is started once, before any test in the class runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    /**
     * Stopped once, after every test in the class has finished.
     */
    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void startingALessonDownloadsItsAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        JobEnv.serveDownloads();
        // The play service is handed the same user id, 10001, that later code reads per-user data
        // under.
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));

        // 200 files left in the cache: the course list offers to clear them.
        File cache = new File(MusicUtil.getUserDir() + "lrc");
        cache.mkdirs();
        for (int i = 0; i < 200; i++) {
            // createNewFile returns false for a file that already exists, so leftovers from an
            // earlier run fail here rather than skewing the count.
            assertTrue(new File(cache, i + ".lrc").createNewFile());
        }

        // HomeFragment / OnlineFragment open the course list of a book with jumpType and cId.
        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", "100");
        // setup() takes the activity through create, start and resume, so the cache check and the
        // unit list load run as on screen.
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()));
        Button clear = ShadowDialog.getLatestDialog().findViewById(R.id.message_cancel);
        assertEquals("清除", clear.getText().toString());
        // 清除 (the deletion held back until the tap has returned) says 清除成功 only once the files are gone.
        List<Runnable> deleting = new ArrayList<>();
        // Every AsyncTask the tap executes is queued in deleting instead of running; passing null
        // afterwards stops later tasks from being captured.
        ShadowPausedAsyncTask.overrideExecutor(deleting::add);
        JobEnv.tap(clear);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // With the deletion still queued, a 清除成功 toast here would mean success is reported before
        // any file is removed.
        assertNotEquals("清除成功 before deleting", "清除成功", ShadowToast.getTextOfLatestToast());
        // Runs the queued deletion on the test thread; waitFor then lets the main looper deliver
        // the toast it posts.
        deleting.forEach(Runnable::run);
        assertTrue(JobEnv.waitFor(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast())));
        // The whole folder is gone, not just emptied.
        assertFalse(cache.exists());

        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        // The adapter is set only once the unit list has arrived, so the lesson row cannot be
        // looked up earlier.
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        // Lesson 1's first study button.
        JobEnv.tap(JobEnv.lesson(units, "Unit 1 Hello!", "Lesson 1 Hello, I'm Tom").findViewById(R.id.new_class_list_recommend1));

        File mp3 = new File(MusicUtil.getUserDir() + "down/1001/10011/Lesson 1 Hello, I'm Tom.mp3");
        // The record is keyed by the lesson id, 10011, and is loaded again below because the
        // waited-for value is not kept.
        assertTrue(JobEnv.waitForTool(() -> MusicApplication.the().getDaoSession().getDownloadEntityDao().load("10011") != null));
        DownloadEntity saved = MusicApplication.the().getDaoSession().getDownloadEntityDao().load("10011");
        assertEquals(mp3.getPath(), saved.getFileurl());
        // length() is 0 for a missing file, so this proves that the file both exists and has
        // content.
        assertTrue(mp3.length() > 0);
    }
}
