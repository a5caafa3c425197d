package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.DubActivity;
import com.alvonor.yctlw.activitys.DubPreviewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 11: dubbing a video records over its lines and opens the preview with them. */
@RunWith(RobolectricTestRunner.class)
public class DubJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void dubRecordsThenOpensPreview() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JobEnv.login("13800000001");
        shadowOf(app).clearNextStartedActivities();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, -1));
        // as DubPreviewActivity's "dub again" opens it
        Intent toDub = new Intent().putExtra("uId", "10001").putExtra("videoId", "20011");
        DubActivity dub = Robolectric.buildActivity(DubActivity.class, toDub).setup().get();
        RecyclerView lines = dub.findViewById(R.id.dub_recycler_view);
        assertTrue(JobEnv.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2));
        Button action = dub.findViewById(R.id.dub_preview_bt);
        action.performClick();
        assertTrue(JobEnv.waitFor(() -> dub.getString(R.string.stop).contentEquals(action.getText())));
        action.performClick();
        assertTrue(JobEnv.waitFor(() -> "预览".contentEquals(action.getText())));
        action.performClick();
        JobEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toPreview = shadowOf(app).getNextStartedActivity();
        assertEquals(DubPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        assertEquals(2, toPreview.getIntExtra("num", 0));
        assertTrue(toPreview.getStringExtra("timeBeans").contains("Look at the little cat."));
        DubPreviewActivity preview = Robolectric.buildActivity(DubPreviewActivity.class, toPreview).setup().get();
        assertTrue(preview.findViewById(R.id.dub_preview_player_publish).isShown());
    }
}
