/*
 * Signs in and writes a 1,100,000-byte song.mp3 into the user's local folder, which Robolectric's
 * media player is told lasts 5 s. It then opens the home screen's more menu and picks its fifth
 * row, which must start LocalActivity. The play-local service is set up with the song list as a
 * JSON "musics" extra before the screen is built. Tapping the only row and choosing play_set_1
 * must make the service's private player play exactly that file.
 */
package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.LocalActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.services.PlayLocalMusicService;
import com.alvonor.yctlw.utils.FileUtils;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.MusicUtil;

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

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Collections;

/** The home more-menu's local audio lists the phone's own mp3 and plays the tapped one in place. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void localMp3IsListedAndPlayed() throws Exception {
        JobEnv.login("13800000001");
        File song = new File(MusicUtil.getUserDir() + "local", "song.mp3");
        song.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(song, "rw")) {
            // setLength gives the file its size without writing any content.
            f.setLength(1100000);
        }
        // Without registered info for this path, Robolectric's media player does not know the
        // source; 5000 ms is its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // Not asserted: if the button never appears, the tap below fails instead.
        JobEnv.waitFor(() -> home.findViewById(R.id.home_more_bt) != null);
        JobEnv.tap(home.findViewById(R.id.home_more_bt));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Index 4 is the menu's fifth row.
        JobEnv.tap(JobEnv.row(menu.getContentView().findViewById(R.id.question_pop_menu_list), 4));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LocalActivity.class.getName(), intent.getComponent().getClassName());

        // The service as LocalActivity binds it, with the list it hands on.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), PlayLocalMusicService.class);
        // A one-element list, so the screen is expected to show exactly one row.
        bind.putExtra("musics", GsonUtils.objectToString(Collections.singletonList(FileUtils.fileToMusicBean(song))));
        // Set up before LocalActivity is built, the order this test relies on for the screen to
        // reach a service that already holds the list.
        PlayLocalMusicService service = JobEnv.serve(PlayLocalMusicService.class, bind);
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class, intent).setup().get();
        ListView list = local.findViewById(R.id.local_music_list);
        assertEquals(1, list.getAdapter().getCount());
        JobEnv.tap(JobEnv.row(list, 0));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.play_set_1));
        // The player is a private field, read by reflection; a renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = PlayLocalMusicService.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(service);
        // Waited for rather than checked once, as playback may begin only after the main looper
        // has run.
        assertTrue(JobEnv.waitFor(player::isPlaying));
        // Both sides use the absolute path, so a relative or differently built path would not
        // compare equal.
        assertEquals(DataSource.toDataSource(song.getAbsolutePath()), shadowOf(player).getDataSource());
    }
    /** The row at that position as the list shows it. */
}
