package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.PlayGrammarVideoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 10: a grammar video (book 1183) plays with its question; the right choice is scored on the server. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void grammarVideoQuestionIsAnsweredAndScored() {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // as HomeFragment.checkJumpActivity opens a lesson of book 1183
        Intent toVideo = new Intent().putExtra("cId", "1183").putExtra("videoId", "11831").putExtra("page", 1).putExtra("uId", "10001");
        PlayGrammarVideoActivity video = Robolectric.buildActivity(PlayGrammarVideoActivity.class, toVideo).setup().get();
        assertTrue(JobEnv.waitFor(() -> video.findViewById(R.id.video_choice_child_list_view) != null));
        ListView options = video.findViewById(R.id.video_choice_child_list_view);
        assertEquals("I ___ Tom.", ((TextView) video.findViewById(R.id.video_choice_child_title_tv)).getText().toString());
        assertEquals(3, options.getAdapter().getCount());
        options.performItemClick(null, 0, 0);
        assertTrue(JobEnv.waitFor(() -> Served.get("/api_question/submitted").contains("\"score\":2")));
    }
}
