package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.OkSongActivity;
import com.alvonor.yctlw.activitys.SongActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * A song's play button opens the karaoke screen, which shows that song's lyric lines; its song list switches
 * between the two songs; 单曲's 重播本句 replays the line; 顺序 goes on to the second line after the first one's muted replay.
 */
@RunWith(RobolectricTestRunner.class)
public class SongJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void songListOpensKaraokeWithLyrics() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, -1));
        // ClassifyFragment's song entry
        SongActivity songs = Robolectric.buildActivity(SongActivity.class, new Intent().putExtra("uId", "10001")).setup().get();
        RecyclerView list = songs.findViewById(R.id.song_recycler_view);
        assertTrue(JobEnv.waitFor(() -> list.getChildCount() == 2));
        assertEquals("Apples and dogs", ((TextView) list.getChildAt(1).findViewById(R.id.song_name_tv)).getText().toString());
        JobEnv.tap(list.getChildAt(1).findViewById(R.id.song_play_bt));

        Intent toSong = shadowOf(app).getNextStartedActivity();
        assertEquals(OkSongActivity.class.getName(), toSong.getComponent().getClassName());
        OkSongActivity karaoke = Robolectric.buildActivity(OkSongActivity.class, toSong).setup().get();
        RecyclerView lines = karaoke.findViewById(R.id.song_lrc_view);
        assertTrue(JobEnv.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2));
        assertEquals("Sing, sing, a red apple,", ((TextView) lines.getChildAt(0).findViewById(R.id.song_lrc_item_tv)).getText().toString());

        pick(karaoke, "Twinkle, twinkle, little star");
        assertTrue(JobEnv.waitFor(() -> "Twinkle, twinkle, little star,".equals(firstLine(lines))));
        pick(karaoke, "Apples and dogs");
        assertTrue(JobEnv.waitFor(() -> "Sing, sing, a red apple,".equals(firstLine(lines))));

        // a song that plays: 单曲 plays its first line (0.2 s to 0.6 s), then again muted under 重播本句;
        // one tap on that plays the line from its start, unmuted
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        pick(karaoke, "Twinkle, twinkle, little star");
        SimpleExoPlayer player = ReflectionHelpers.getField(karaoke, "player");
        assertTrue(JobEnv.playUntil(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() > 200));
        View view = karaoke.findViewById(R.id.play_song_view);
        // the song's first line is shown under the video while it plays
        assertTrue("the first line under the video", JobEnv.shown(view, "Twinkle, twinkle, little star,") != null);
        JobEnv.tapPlaying(JobEnv.shown(view, "单曲"));
        assertTrue(JobEnv.playUntil(() -> JobEnv.shown(view, "重播本句") != null && player.getCurrentPosition() > 450));
        assertEquals(0f, player.getVolume(), 0f);
        JobEnv.tapPlaying(JobEnv.shown(view, "重播本句"));
        assertTrue(player.getPlayWhenReady() && player.getVolume() > 0 && JobEnv.shown(view, "重播本句") == null);
        assertTrue(JobEnv.playUntil(() -> player.getCurrentPosition() < 300));
        // 顺序, lit in the song bar: the first line, then again muted under 重播本句, then on to the second line, unmuted
        JobEnv.tapPlaying(JobEnv.shown(view, "顺序"));
        assertEquals(0xFF2E9BFF, ((TextView) JobEnv.shown(view, "顺序")).getCurrentTextColor());
        assertTrue(JobEnv.playUntil(() -> JobEnv.shown(view, "重播本句") != null));
        assertTrue(JobEnv.playUntil(() -> JobEnv.shown(view, "How I wonder what you are.") != null));
        assertTrue(player.getPlayWhenReady() && player.getVolume() > 0 && JobEnv.shown(view, "重播本句") == null);
    }

    /** The first lyric line shown, or null while the list is being rebuilt. */
    private static String firstLine(RecyclerView lines) {
        TextView line = lines.getChildCount() > 0 ? lines.getChildAt(0).findViewById(R.id.song_lrc_item_tv) : null;
        return line == null ? null : line.getText().toString();
    }

    /** Opens the song list by the view that reads 目录 and taps the song's name. */
    private static void pick(OkSongActivity karaoke, String song) {
        JobEnv.tap(JobEnv.shown(karaoke.getWindow().getDecorView(), "目录"));
        Dialog songs = ShadowDialog.getLatestDialog();
        RecyclerView list = songs.findViewById(R.id.song_recycler_view);
        assertTrue(JobEnv.waitFor(() -> list.getChildCount() == 2));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.song_name_tv);
            if (name.getText().toString().startsWith(song)) {
                JobEnv.tap(name);
                return;
            }
        }
        throw new AssertionError("no " + song + " in the song list");
    }
}
