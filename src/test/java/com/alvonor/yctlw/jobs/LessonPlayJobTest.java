package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.PlaySetDialog;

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

/** Job 3: play a lesson from the course list; its subtitles come down and follow the position. */
@RunWith(RobolectricTestRunner.class)
public class LessonPlayJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void freePlayDownloadsSubtitlesAndPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        PlayMusicService service = JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));
        String title = "Lesson 1 Hello, I'm Tom";
        JobEnv.downloaded("1001", "10011", title);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MusicUtil.getUserDir() + "down/1001/10011/" + title + ".mp3"),
                new ShadowMediaPlayer.MediaInfo(9000, 0));

        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", "100");
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        // Lesson 1's free-listening button opens the play settings; pick "once".
        units.getExpandableListAdapter().getChildView(0, 0, false, null, units)
                .findViewById(R.id.new_class_list_5).performClick();
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PlaySetDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.play_set_1).performClick();

        // The service fetched the Chinese subtitles, then started the lesson's audio and logged it.
        assertTrue(JobEnv.waitFor(() -> "10011".equals(SharedPreferencesUtil.getUserStartClassMp3Id(app, "10001"))));
        assertTrue(((PlayMusicService.PlayBinder) service.onBind(new Intent())).isPlaying());
        LrcBean lines = new DownLoaderLrcUtil().getDownLrcBean(LrcParser.getLrcDir() + LrcParser.getLrcName(title, "10011", 3));
        assertEquals(3, lines.items.size());
        assertEquals("你好，我是汤姆。", Utils.getLrcString(lines, 1000));
        assertEquals("嗨，我的名字是莉莉。", Utils.getLrcString(lines, 3500));
        assertEquals("再见，莉莉！", Utils.getLrcString(lines, 7000));
    }
}
